/*
 * Inflates the confirm-button row and forwards taps on its confirm text view to a
 * ViewClickListener supplied by the caller. create builds the holder, and bind then attaches the
 * listener. The click passes the tapped view through unchanged.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import adapters.ViewClickListener
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.widget.MyTextView

class ConfirmViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(listener: ViewClickListener) {
        rootView.findViewById<MyTextView>(R.id.confirm).setOnClickListener { view ->
            onConfirmClick(listener, view)
        }
    }

    companion object {
        private fun onConfirmClick(listener: ViewClickListener, view: View) {
            listener.onClick(view)
        }

        fun create(activity: BaseActivity): ConfirmViewHolder {
            // The layout is inflated with a null root, so the layout attributes on its root
            // element are not turned into layout params here.
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_confirm_button, null)
            return ConfirmViewHolder(activity, itemView)
        }
    }
}
