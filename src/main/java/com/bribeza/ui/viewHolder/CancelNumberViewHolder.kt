/*
 * Shows a tag heading in a row with a cancel control that only the owner sees. Taps on the control
 * go to an optional listener. create inflates the row layout with no parent and wraps it. bind
 * fills the heading, sets the control's visibility and wires its click each time it is called.
 */
package com.bribeza.ui.viewHolder

import adapters.ViewClickListener
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.init.TextrApplication
import com.bribeza.utils.TagUtils
import com.bribeza.widget.MyTextView

class CancelNumberViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {
        fun create(activity: BaseActivity): CancelNumberViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_cancel_number_view, null)
            return CancelNumberViewHolder(activity, view)
        }
    }

    private fun onCancelClick(listener: ViewClickListener?, v: View) {
        // With a null listener, taps on the cancel control are ignored.
        if (listener != null) {
            listener.onClick(v)
        }
    }

    fun bind(tag: String, listener: ViewClickListener?) {
        rootView.findViewById<TextView>(R.id.headTag).text = tag
        // INVISIBLE rather than GONE keeps the control's space in the layout for non-owners.
        rootView.findViewById<MyTextView>(R.id.cancel).visibility = if (TagUtils.isOwner()) View.VISIBLE else View.INVISIBLE
        rootView.findViewById<MyTextView>(R.id.cancel).setOnClickListener {
            onCancelClick(listener, it)
        }
    }
}
