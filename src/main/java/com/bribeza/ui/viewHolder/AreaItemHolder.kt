/*
 * Inflates an area row and binds a string label to its text view, forwarding taps on that text
 * view to the caller's click listener.
 */
package com.bribeza.ui.viewHolder

import android.view.View
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.widget.MyTextView
import adapters.ViewClickListener

class AreaItemHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {

        fun create(baseActivity: BaseActivity): AreaItemHolder {
            return AreaItemHolder(
                baseActivity,
                View.inflate(baseActivity, R.layout.item_area_view_layout, null)
            )
        }
    }

    fun bind(item: String, listener: ViewClickListener) {
        rootView.findViewById<MyTextView>(R.id.item).text = item
        // Only the text view gets a listener here, so taps elsewhere in the row do not reach the
        // caller.
        rootView.findViewById<MyTextView>(R.id.item).setOnClickListener {
            listener.onClick(it)
        }
    }

}
