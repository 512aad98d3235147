/*
 * Lists the members of a TeamMemberListVO as ContactViewHolder2 rows and lets each row toggle its
 * position in the team's selectIndex. Selection is stored in the team object rather than in the
 * adapter, so it is shared with whoever holds the team. getSelectedMembers maps the stored
 * positions back to members.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import adapters.ViewClickListener
import app.base.BaseAdapter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.TeamMemberListVO
import com.bribeza.ui.viewHolder.ContactViewHolder2

class TeamMemberAdapter(
    activity: BaseActivity,
    private val team: TeamMemberListVO
) : BaseAdapter<ContactViewHolder2>(activity) {

    override fun onBindViewHolder(holder: ContactViewHolder2, i: Int) {
        holder.bind(team.list[i], object : ViewClickListener  {

            override fun onClick(v: View?) {
                // Toggles holder.adapterPosition in selectIndex, read at click time rather than the bound
                // index i.
                if (team.selectIndex.contains(holder.adapterPosition)) {
                    team.selectIndex.remove(holder.adapterPosition)
                } else {
                    team.selectIndex.add(holder.adapterPosition)
                }
                // Redraws only this row, so its selected state is rebound from selectIndex.
                notifyItemChanged(holder.adapterPosition)
            }
        }, team.selectIndex.contains(i))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder2 {
        return ContactViewHolder2.create(activity)
    }

    override fun getItemCount() = team.list.size

    fun getSelectedMembers(): List<ContactItem> {
        val list: MutableList<ContactItem> = arrayListOf()
        // Members come back in selectIndex iteration order.
        for (i in team.selectIndex) {
            // Stored positions are used directly as list indices, so they must still be valid for
            // team.list.
            list.add(team.list[i])
        }
        return list
    }
}
