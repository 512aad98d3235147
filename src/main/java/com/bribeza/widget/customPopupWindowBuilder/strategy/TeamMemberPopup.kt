package com.bribeza.widget.customPopupWindowBuilder.strategy

import app.base.BaseAdapter
import app.preview.AlertDialogBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import adapters.ViewClickListener
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.NumberTeamMemberListVO
import com.bribeza.ui.viewHolder.MemberViewHolder
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import dialogs.PopupBuilder

/**
 * Lets the user pick up to maxSelect members of team. Picks are stored as row positions in
 * team.selcetIndex, so the caller reads them from that same object after Done.
 */
class TeamMemberPopup(activity: BaseActivity, private val team: NumberTeamMemberListVO, private val maxSelect: Int, private val listener: ViewClickListener) : PopupBuilder(activity) {
    /**
     * The count label shows how many picks remain, not how many have been made.
     */
    private val adapter = TeamMemberAdapter(activity, team, maxSelect, object : CountListener {
        override fun onCountChanged(count: Int) {
            contentView.findViewById<TextView>(R.id.count).text = ResourceUtils.loadString(R.string.textView_text_optional_count).replace("{value}", count.toString())
        }
    })

    override fun createExtraView(): View = LayoutInflater.from(activity).inflate(R.layout.card_create_new2, null)

    override fun getLayoutId(): Int = R.layout.custom_popup_team_member

    override fun setupContent() {
        contentView.findViewById<TextView>(R.id.titleText).text = ResourceUtils.loadString(R.string.textView_text_select_team_members)
        // Starts at maxSelect, the number remaining when nothing is picked.
        contentView.findViewById<TextView>(R.id.count).text = ResourceUtils.loadString(R.string.textView_text_optional_count).replace("{value}", maxSelect.toString())
        contentView.findViewById<MyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = WrapContentLinearLayoutManager(activity)
            setHasFixedSize(true)
            adapter = this@TeamMemberPopup.adapter
        }
        // Dismisses first, then passes the Done view to listener.
        contentView.findViewById<MyTextView>(R.id.done).setOnClickListener {
            popupWindow?.dismiss()
            listener.onClick(it)
        }
    }

    inner class TeamMemberAdapter(activity: BaseActivity, private val team: NumberTeamMemberListVO, private val maxSelect: Int, private val countListener: CountListener) :
        BaseAdapter<MemberViewHolder>(activity) {
        override fun getItemCount(): Int {
            return team.memberList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            return MemberViewHolder.factory.create(activity)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            holder.bind(team.memberList[position], object : ViewClickListener {
                override fun onClick(view: View) {
                    // 选中或取消选中
                    if (team.selcetIndex.contains(position)) {
                        team.selcetIndex.remove(position)
                        notifyItemChanged(position)
                    } else {
                        // A new pick is accepted only while below maxSelect. Otherwise an alert is
                        // shown and the selection is unchanged.
                        if (team.selcetIndex.size < maxSelect) {
                            team.selcetIndex.add(position)
                            notifyItemChanged(position)
                        } else {
                            AlertDialogBuilder(activity).setTitle(ResourceUtils.loadString(R.string.inlineAlert_title_hint)).setMessage(ResourceUtils.loadString(R.string.inlineAlert_message_maxSelection)).setIcon(R.mipmap.dialog_single).setPositiveButtonRes(R.string.inlineAlert_message_button_ok) { dialog, _ ->
                                dialog.dismiss()
                            }.show().show()
                        }
                    }
                    // Runs on every tap, including a refused one. Example: maxSelect 3 with 1
                    // picked shows 2.
                    countListener.onCountChanged(maxSelect - team.selcetIndex.size)
                }

            }, team.selcetIndex.contains(position))
        }
    }

    interface CountListener {
        fun onCountChanged(count: Int)
    }
}
