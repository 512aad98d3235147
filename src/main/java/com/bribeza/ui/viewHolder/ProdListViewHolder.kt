/*
 * Draws a horizontal strip of equally wide product buttons, one per Prodlist entry, and highlights
 * the one at selectedIndex. Each bind discards the previous buttons and rebuilds them from the
 * list. A tap only reports the button's index to OnItemClickListener, so the highlight changes
 * only when bind is called again with a new selectedIndex.
 */
package com.bribeza.ui.viewHolder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.Prodlist
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import app.base.BaseViewHolder

class ProdListViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    interface OnItemClickListener {
        /**
         * Called with the index of the tapped product.
         */
        fun onItemSelected(pos: Int)
    }

    private fun createItemView(): MyTextView {
        // Inflated with no parent; bind assigns the layout params afterwards.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_prod_button, null)
        return view as MyTextView
    }

    fun bind(listProdList: List<Prodlist>, listener: OnItemClickListener, selectedIndex: Int) {
        mItemView.findViewById<LinearLayout>(R.id.ll_prodlist).removeAllViews()

        val prodListListSize = listProdList.size
        for (i in 0 until prodListListSize) {
            val myTextView = createItemView()
            // Width 0 with weight 1 makes every button take an equal share of the strip.
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)

            // Only buttons after the first get spacing_small on the left, so there is a gap
            // between buttons but none at the start.
            if (i != 0) {
                layoutParams.leftMargin = ResourceUtils.getPixelSize(R.dimen.spacing_small)
            }

            myTextView.layoutParams = layoutParams

            mItemView.findViewById<LinearLayout>(R.id.ll_prodlist).addView(myTextView)

            // The icon depends on position, not on the product: index 0 gets icon_dollar2, index 1
            // gets icon_dollar1, and every later index gets icon_dollar3.
            when (i) {
                0 -> myTextView.setDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_dollar2))
                1 -> myTextView.setDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_dollar1))
                else -> myTextView.setDrawable(ResourceUtils.loadDrawable(R.mipmap.icon_dollar3))
            }

            myTextView.text = listProdList[i].descs.title
            myTextView.setStrokeWidth(SizeUtils.dp2px(1f))
            myTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtils.getPixelSize(R.dimen.text_size_caption).toFloat()
            )
            // A selectedIndex outside 0 until size, such as -1, leaves every button unhighlighted.
            if (i == selectedIndex) {
                myTextView.setSolid(ResourceUtils.loadColor(R.color.brand_light_bg))
                myTextView.setTextColor(ResourceUtils.loadColor(R.color.brand_main))
                myTextView.setStrokeColor(ResourceUtils.loadColor(R.color.brand_main))
            } else {
                myTextView.setSolid(ResourceUtils.loadColor(R.color.pure_white))
                myTextView.setTextColor(ResourceUtils.loadColor(R.color.text_regular))
                myTextView.setStrokeColor(ResourceUtils.loadColor(R.color.prod_button_stroke))
            }
            // Each lambda captures its own i, so tapping the third button reports 2.
            myTextView.setOnClickListener { listener.onItemSelected(i) }
        }
    }

    companion object Factory {
        fun create(activity: BaseActivity): ProdListViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_prod_list, null)
            return ProdListViewHolder(activity, view)
        }
    }
}
