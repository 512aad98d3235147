/*
 * Shows one team member's name, a localized role and an optional "more" action. create inflates
 * the row layout with no parent. bind fills the name and role, and shows the action only when a
 * listener is given, forwarding its taps to that listener.
 */
package com.bribeza.ui.viewHolder

import adapters.ViewClickListener
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.OperationHolder

class TeamMemberViewHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView) {

    companion object {
        fun create(activity: BaseActivity): TeamMemberViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_team_menber_layout, null)
            return TeamMemberViewHolder(activity, view)
        }
    }

    private fun onMoreClick(listener: ViewClickListener, v: View) {
        listener.onClick(v)
    }

    fun bind(data: ContactItem, listener: ViewClickListener?) {
        rootView.findViewById<SuperTextView>(R.id.name).text = data.name
        // The comparison is exact and case-sensitive: only "Owner" gets the owner label, and any
        // other role, including null, shows the member label.
        if("Owner" == data.role){
            rootView.findViewById<TextView>(R.id.role).text = ResourceUtils.loadString(R.string.text_owner)
        }else{
            rootView.findViewById<TextView>(R.id.role).text = ResourceUtils.loadString(R.string.str_member)
        }

        // A null listener hides the action but keeps its space in the layout.
        if (listener==null) {
            rootView.findViewById<OperationHolder>(R.id.more).visibility = View.INVISIBLE
        } else {
            rootView.findViewById<OperationHolder>(R.id.more).visibility = View.VISIBLE
            rootView.findViewById<OperationHolder>(R.id.more).setOnClickListener {
                onMoreClick(listener, it)
            }
        }
    }
}
