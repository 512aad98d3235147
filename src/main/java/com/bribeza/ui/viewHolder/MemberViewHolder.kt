/*
 * Binds a Member into the item_member_check row, with two states chosen by status. Status 1 shows
 * the "added" label, hides the check badge and removes the click listener, so the row cannot be
 * toggled. Any other status hides the label while keeping its space, shows the badge filled
 * according to select, and forwards holder taps to the ViewClickListener.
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
import com.bribeza.bean.Member
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView

class MemberViewHolder constructor(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {

    fun bind(data: Member, l: ViewClickListener, select: Boolean) {
        mItemView.findViewById<SuperTextView>(R.id.name).text = data.name
        if (data.status == 1) {
            mItemView.findViewById<TextView>(R.id.added).visibility = View.VISIBLE
            mItemView.findViewById<SuperTextView>(R.id.check).visibility = View.GONE
            // Clearing the listener matters when a holder is reused: without it, a row that
            // earlier showed a selectable member would keep that old click handler.
            mItemView.findViewById<MyTextView>(R.id.holder).setOnClickListener(null)
        } else {
            mItemView.findViewById<TextView>(R.id.added).visibility = View.INVISIBLE
            mItemView.findViewById<SuperTextView>(R.id.check).visibility = View.VISIBLE
            if (select) {
                mItemView.findViewById<SuperTextView>(R.id.check).setSolid(ResourceUtils.loadColor(R.color.brand_main))
            } else {
                mItemView.findViewById<SuperTextView>(R.id.check).setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
            }
            // Only the tapped view reaches the listener, not the Member.
            mItemView.findViewById<MyTextView>(R.id.holder).setOnClickListener { onHolderClick(l, it) }
        }
    }


    private fun onHolderClick(l: ViewClickListener, view: View) {
        l.onClick(view)
    }

    companion object {
        fun create(activity: BaseActivity): MemberViewHolder {
            return MemberViewHolder(
                    activity,
                    LayoutInflater.from(activity).inflate(R.layout.item_member_check, null)
            )
        }
    }
}
