/*
 * Renders one cell of a photo grid from an ImageMediaVO and reports taps through
 * SelectionListener. bind loads the image through the application's imageLoader and shows the
 * checked state with a count badge and a mask. Check toggles and image clicks are sent back to the
 * listener. The cell never changes vo.isSelected itself; it only reports the requested state, so
 * the selection look changes only when bind runs again. create sizes every cell as a square.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageMediaVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.MyTextView

class ImageViewHolder constructor(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    fun bind(vo: ImageMediaVO?, count: Int, listener: SelectionListener) {
        // A null vo leaves the cell as it was, including its old listeners.
        vo ?: return
        val imageLoader = TextrApplication.instance.imageLoader
        imageLoader.display(vo.path, mItemView.findViewById<ImageView>(R.id.image))
        // The checked look needs both isSelected == true and count != -1; a null isSelected or a
        // count of -1 gives the unchecked look. The count is shown as the badge text, so 3 shows
        // "3".
        if (vo.isSelected == true && count != -1) {
            mItemView.findViewById<MyTextView>(R.id.checkbox).setDrawable(R.drawable.photo_check_on)
            mItemView.findViewById<MyTextView>(R.id.checkbox).text = count.toString()
            mItemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
        } else {
            mItemView.findViewById<MyTextView>(R.id.checkbox).setDrawable(R.drawable.photo_check_off)
            mItemView.findViewById<MyTextView>(R.id.checkbox).text = ""
            mItemView.findViewById<View>(R.id.mask).visibility = View.GONE
        }
        mItemView.findViewById<MyTextView>(R.id.checkbox).setOnClickListener {
            // A null or false isSelected asks to select, and true asks to deselect. The Boolean
            // returned by onCheckChanged is ignored here.
            if (vo.isSelected != true) {
                listener.onCheckChanged(true, vo)
            } else {
                listener.onCheckChanged(false, vo)
            }
        }
        mItemView.findViewById<ImageView>(R.id.image).setOnClickListener {
            listener.onImageClick(vo)
        }
    }

    interface SelectionListener {
        fun onCheckChanged(select: Boolean, vo: ImageMediaVO): Boolean
        fun onClear()
        fun onImageClick(vo: ImageMediaVO)
    }

    companion object {
        fun create(activity: BaseActivity): ImageViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_photo_grid, null)
            // Square cell, a quarter of the screen width minus the spacing
            val size = (ViewUtils.getScreenSize()[0] - ResourceUtils.getPixelSize(R.dimen.photo_grid_padding)) / 4
            // For example, a 1080 px wide screen with 40 px padding gives (1080 - 40) / 4 = 260 px
            // per side; integer division drops any remainder.
            itemView.layoutParams = RelativeLayout.LayoutParams(size, size)
            return ImageViewHolder(activity = activity, view = itemView)
        }
    }
}
