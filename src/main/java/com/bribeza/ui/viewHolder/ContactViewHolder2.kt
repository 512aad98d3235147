/*
 * Binds a ContactItem into the item_member_check row as an entry that can always be selected. The
 * "added" label is made INVISIBLE, so it keeps its space but is not drawn. The check badge is
 * shown and filled with the brand colour or the default colour depending on select. Taps on the
 * holder are passed on to the given ViewClickListener.
 */
package com.bribeza.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import adapters.ViewClickListener
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class ContactViewHolder2 constructor(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {

    fun bind(data: ContactItem, l: ViewClickListener, select: Boolean) {
        mItemView.findViewById<SuperTextView>(R.id.name).text = data.name
        mItemView.findViewById<TextView>(R.id.added).visibility = View.INVISIBLE
        mItemView.findViewById<SuperTextView>(R.id.check).visibility = View.VISIBLE
        if (select) {
            mItemView.findViewById<SuperTextView>(R.id.check).setSolid(ResourceUtils.loadColor(R.color.brand_main))
        } else {
            mItemView.findViewById<SuperTextView>(R.id.check).setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
        }
        // The listener is replaced on each bind. onHolderClick passes only the tapped view, not
        // the ContactItem.
        mItemView.findViewById<MyTextView>(R.id.holder).setOnClickListener { onHolderClick(l, it) }
    }


    private fun onHolderClick(l: ViewClickListener, view: View) {
        l.onClick(view)
    }

    companion object {
        /**
         * Uses the same row layout as MemberViewHolder.
         */
        fun create(activity: BaseActivity): ContactViewHolder2 {
            return ContactViewHolder2(
                activity,
                LayoutInflater.from(activity).inflate(R.layout.item_member_check, null)
            )
        }
    }
}
