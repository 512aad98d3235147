/*
 * Shows a text tag as either a header or a footer, using one inflated layout. The three shorter
 * entry points all call bindTagStyled and pass -1 for any option they do not set. bindTagStyled
 * switches visibility so that only one of the head holder and the foot tag shows. It then sets the
 * text, and a pixel text size that is either explicit or a per-position default. The head branch
 * also shows or hides its image view and attaches the optional click listener.
 */
package com.bribeza.ui.viewHolder

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import adapters.ViewClickListener
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class HeadFootTagHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {

        fun create(baseActivity: BaseActivity): HeadFootTagHolder {
            return HeadFootTagHolder(
                baseActivity,
                View.inflate(baseActivity, R.layout.head_foot_tag_view, null)
            )
        }
    }

    /**
     * 配置tag
     * @param tag 标签
     * @param head 配置为头或者尾部
     * */
    fun bindTag(tag: String, head: Boolean) {
        // Passing -1 for both drawable and size means no head image and the default text size for
        // the chosen position.
        bindTagStyled(tag, head, -1, -1, null)
    }

    /**
     * 配置tag
     * @param tag 标签
     * @param head 配置为头或者尾部
     * @param sizeInPX 标签大小
     * */
    fun bindTagWithIcon(tag: String, head: Boolean, sizeInPX: Int) {
        bindTagStyled(tag, head, -1, sizeInPX, null)
    }

    /**
     * 配置tag
     * @param tag 标签
     * @param head 配置为头或者尾部
     * @param drawable 标签图标
     * @param listener 图标点击
     * */
    fun bindTagWithClick(tag: String, head: Boolean, drawable: Int, listener: ViewClickListener?) {
        // The drawable and listener only matter when head is true; the foot branch ignores both.
        bindTagStyled(tag, head, drawable, -1, listener)
    }

    /**
     * 配置tag
     * @param tag 标签
     * @param head 配置为头或者尾部
     * */
    fun bindTagStyled(
        tag: String,
        head: Boolean,
        drawableId: Int,
        sizeInPX: Int,
        listener: ViewClickListener?
    ) {
        // Both visibilities are set on every call, so a reused holder switches cleanly between
        // head and foot.
        if (head) {
            rootView.findViewById<LinearLayout>(R.id.headTagHolder).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.footTag).visibility = View.GONE

            rootView.findViewById<TextView>(R.id.headTag).text = tag
            // -1 selects the medium dimension resource for the head. Any other value, including 0,
            // is applied directly as a pixel size.
            if (sizeInPX == -1) {
                rootView.findViewById<TextView>(R.id.headTag)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.sp_cpa_M).toFloat())
            } else {
                rootView.findViewById<TextView>(R.id.headTag)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPX.toFloat())
            }

            // The image view is set on every head bind, so a holder that showed an icon before
            // hides it again when drawableId is -1. A null listener makes taps on the image do
            // nothing.
            if (drawableId != -1) {
                rootView.findViewById<MyTextView>(R.id.headTagImage).setVisibility(View.VISIBLE)
                rootView.findViewById<MyTextView>(R.id.headTagImage).setDrawable(drawableId)
                rootView.findViewById<MyTextView>(R.id.headTagImage).setOnClickListener {
                    listener?.onClick(it)
                }
            } else {
                rootView.findViewById<MyTextView>(R.id.headTagImage).setVisibility(View.GONE)
            }

        } else {
            // The head image view is left as it was; hiding the head holder is what hides it.
            rootView.findViewById<LinearLayout>(R.id.headTagHolder).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.footTag).visibility = View.VISIBLE

            rootView.findViewById<TextView>(R.id.footTag).text = tag
            // The foot falls back to the small dimension resource, whereas the head uses the
            // medium one.
            if (sizeInPX == -1) {
                rootView.findViewById<TextView>(R.id.footTag)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.sp_cpa_S).toFloat())
            } else {
                rootView.findViewById<TextView>(R.id.footTag)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPX.toFloat())
            }
        }
    }
}
