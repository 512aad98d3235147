/*
 * Shows a line of text with an optional title and an optional icon. bindWithoutTitle is bind with
 * a null title, so the title view is hidden.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseViewHolder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.FormatUtils

class TextInfoViewHolder(activity: BaseActivity, view: View) :
        BaseViewHolder(activity, view) {

    fun bind(title: String?, text: String, iconResId: Int) {
        // The title view is shown only for a non-empty title. Visibility is set in both branches,
        // so a reused row follows the new data.
        if (FormatUtils.isEmpty(title)) {
            rootView.findViewById<TextView>(R.id.title).setVisibility(View.GONE)
        } else {
            rootView.findViewById<TextView>(R.id.title).setVisibility(View.VISIBLE)
            rootView.findViewById<TextView>(R.id.title).setText(title)
        }
        rootView.findViewById<TextView>(R.id.text).setText(text)
        // -1 means no icon
        if (iconResId == -1) {
            rootView.findViewById<ImageView>(R.id.icon).setVisibility(View.GONE)
        } else {
            rootView.findViewById<ImageView>(R.id.icon).setVisibility(View.VISIBLE)
            rootView.findViewById<ImageView>(R.id.icon).setBackgroundResource(iconResId)
        }
    }

    fun bindWithoutTitle(text: String, iconResId: Int) {
        bind(null, text, iconResId)
    }

    companion object CREATOR {
        fun create(activity: BaseActivity, parent: ViewGroup): TextInfoViewHolder {
            // The layout is inflated against parent without attaching to it. The row gets the
            // parent's layout params, and the list adds the row itself.
            val itemView =
                    LayoutInflater.from(activity).inflate(R.layout.item_text_info, parent, false)
            return TextInfoViewHolder(activity, itemView)
        }
    }
}
