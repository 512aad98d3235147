/*
 * Binds a settings row: a title with a left icon sized by the caller, a notice badge shown only
 * for a non-empty subtitle, an optional spacer, and a click listener on the title.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import app.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class SettingItemHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    companion object {
        fun create(activity: BaseActivity): SettingItemHolder {
            return SettingItemHolder(
                activity,
                LayoutInflater.from(activity).inflate(R.layout.item_setting_layout, null)
            )
        }
    }

    fun bind(
        title: String,
        subTitle: String,
        icon: Int,
        listener: View.OnClickListener,
        showSpace: Boolean,
        iconWidth: Int,
        iconHeight: Int
    ) {
        rootView.findViewById<MyTextView>(R.id.content).text = title
        // Visibility is set in both branches so a reused row does not keep the previous subtitle
        // badge.
        if (FormatUtils.isEmpty(subTitle)) {
            rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.GONE
        } else {
            rootView.findViewById<SuperTextView>(R.id.notice).visibility = View.VISIBLE
            rootView.findViewById<SuperTextView>(R.id.notice).text = subTitle
        }
        rootView.findViewById<MyTextView>(R.id.content).setDrawable(icon)
        rootView.findViewById<MyTextView>(R.id.content).setOnClickListener(listener)

        // Set both ways for the same reuse reason as the notice badge.
        if (showSpace) {
            rootView.findViewById<View>(R.id.space).visibility = View.VISIBLE
        } else {
            rootView.findViewById<View>(R.id.space).visibility = View.GONE
        }
        val basePaddingLeft = ResourceUtils.getPixelSize(R.dimen.space_cpa_HL)
        val baseDrawableSize = ResourceUtils.getPixelSize(R.dimen.dp_cpa_L)
        rootView.findViewById<MyTextView>(R.id.content).setDrawableWidth(iconWidth.toFloat())
        rootView.findViewById<MyTextView>(R.id.content).setDrawableHeight(iconHeight.toFloat())
        // Padding shrinks by half of the amount the icon exceeds the base size. For example, base
        // padding 32, base size 24 and icon width 40 give 32 - 16/2 = 24. An icon narrower than
        // the base gives a negative extraWidth and therefore more padding.
        val extraWidth = iconWidth - baseDrawableSize
        rootView.findViewById<MyTextView>(R.id.content).setDrawablePaddingLeft(
            basePaddingLeft - extraWidth / 2f
        )
    }
}
