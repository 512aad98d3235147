/*
 * Renders one selectable phone number as "(+code)number" in a grouped list. Its position decides
 * which corners are rounded and whether the divider shows, and it is highlighted when selected.
 * Taps pass straight to the supplied ViewClickListener. create inflates the row, and each call to
 * bind sets the text, listener, shape and colors again.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import adapters.ViewClickListener
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class PhoneNumberViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(
            telCode: String, phone: String, selected: Boolean, roundTop: Boolean,
            roundBottom: Boolean,
            listener: ViewClickListener
    ) {
        rootView.findViewById<MyTextView>(R.id.item).setText("(+" + telCode + ")" + phone)
        rootView.findViewById<MyTextView>(R.id.item).setOnClickListener { view ->
            onPhoneNumberClick(listener, view)
        }

        // Every bind starts from a small corner radius with the divider shown. The branches below
        // then choose which corners stay rounded, or set the radius to zero.
        rootView.findViewById<MyTextView>(R.id.item).setCorner(ResourceUtils.getPixelSize(R.dimen.spacing_small).toFloat())
        rootView.findViewById<View>(R.id.divide).setVisibility(View.VISIBLE)
        if (roundTop || roundBottom) {
            // roundBottom is checked first, so a row with both flags gets only bottom corners and
            // no divider. A top row keeps its divider; for example, roundTop=true with
            // roundBottom=false enables only the top corners.
            if (roundBottom) {
                rootView.findViewById<MyTextView>(R.id.item).setLeftBottomCornerEnable(true)
                rootView.findViewById<MyTextView>(R.id.item).setRightBottomCornerEnable(true)
                rootView.findViewById<View>(R.id.divide).setVisibility(View.GONE)
            } else if (roundTop) {
                rootView.findViewById<MyTextView>(R.id.item).setLeftTopCornerEnable(true)
                rootView.findViewById<MyTextView>(R.id.item).setRightTopCornerEnable(true)
            }
        } else {
            rootView.findViewById<MyTextView>(R.id.item).setCorner(0f)
        }

        // Selection sets both the fill color and the state mark.
        if (selected) {
            rootView.findViewById<MyTextView>(R.id.item).setSolid(ResourceUtils.loadColor(R.color.number_selected_bg))
            rootView.findViewById<MyTextView>(R.id.item) .setShowState(true)
        } else {
            rootView.findViewById<MyTextView>(R.id.item).setSolid(ResourceUtils.loadColor(R.color.pure_white))
            rootView.findViewById<MyTextView>(R.id.item).setShowState(false)
        }
    }

    companion object {
        private fun onPhoneNumberClick(listener: ViewClickListener, view: View) {
            listener.onClick(view)
        }

        fun create(activity: BaseActivity): PhoneNumberViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_phone_number_choice, null)
            return PhoneNumberViewHolder(activity, itemView)
        }
    }
}
