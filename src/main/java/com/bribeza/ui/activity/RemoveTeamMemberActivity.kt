/*
 * Lets the user pick team members from a list passed in by the caller and remove them with one
 * server call. The launcher drops owners and refuses a null or empty list before opening the
 * screen. onBundleReceived builds TeamMemberAdapter from that list, so it must run before
 * initViews, which attaches mAdapter and restyles the addNumber button as a remove-selected
 * button. Confirming the dialog sends the selected ids, joined by commas, to domain.removeByIds.
 * Success closes the screen, while failure keeps it open and hands the error to
 * handleRequestError.
 */
package com.bribeza.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import adapter.TeamMemberAdapter
import app.preview.AlertDialogBuilder
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.TeamMemberListVO
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager

class RemoveTeamMemberActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_remove_team_member

    override fun requiresBundle(): Boolean = true

    /**
     * Set only in onBundleReceived. Reading it before that throws, because it is lateinit.
     */
    private lateinit var mAdapter: TeamMemberAdapter

    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyTextView>(R.id.addNumber).setOnClickListener(this::onAddNumberClicked)
        // Pulling to refresh only redraws the existing adapter data; nothing is fetched again.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshMembers() }
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.title_remove_members)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<MyTextView>(R.id.addNumber).text = ResourceUtils.loadString(R.string.button_remove_selected)
        // The addNumber button is reused and restyled here as the remove button.
        findViewById<MyTextView>(R.id.addNumber).setTextColor(ResourceUtils.loadColor(R.color.remove_text_red))
        findViewById<MyTextView>(R.id.addNumber).setSolid(ResourceUtils.loadColor(R.color.pure_white))
        findViewById<MyTextView>(R.id.addNumber).setStrokeWidth(1.5f)
        findViewById<MyTextView>(R.id.addNumber).setStrokeColor(ResourceUtils.loadColor(R.color.divider_line_grey))
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        val memberList = bundle.getParcelable<TeamMemberListVO>("CONTACT_LIST")
        // The remove button is shown only when at least one member came in. A list that held only
        // owners reaches here empty, so the button is hidden.
        if(memberList != null && memberList.list.size > 0){
            findViewById<MyTextView>(R.id.addNumber).visibility = View.VISIBLE
        }else{
            findViewById<MyTextView>(R.id.addNumber).visibility = View.GONE
        }

        // If the bundle has no "CONTACT_LIST" entry, an IllegalArgumentException is thrown and no
        // adapter is set.
        mAdapter = TeamMemberAdapter(this,
                bundle.getParcelable("CONTACT_LIST")
                        ?: throw IllegalArgumentException("No found TeamList"))
    }

    private fun refreshMembers() {
        mAdapter.notifyDataSetChanged()
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setRefreshing(false)
    }

    private fun onAddNumberClicked(v: View) {
        AlertDialogBuilder(this)
                .setTitle(ResourceUtils.loadString(R.string.remove_members_dialog_title))
                .setMessageRes(R.string.remove_members_confirm)
                .setIcon(R.mipmap.icon_dialog_failure)
                .setPositiveButtonRes(R.string.button_remove, this::onRemoveConfirmed)
                .setNegativeButtonRes(R.string.cancel, this::dismissDialog)
                .show()
                .show()
    }

    private fun dismissDialog(dialog: DialogInterface, pos: Int) {
        dialog.dismiss()
    }

    private fun onRemoveConfirmed(dialog: DialogInterface, pos: Int) {
        dialog.dismiss()
        // The loading dialog stays up until one of the two remove callbacks dismisses it.
        LoadingProgressDialog.show2(this)

        val selected = mAdapter.getSelectedMembers()
        // Comma-separated ids of the selected members
        val builder = StringBuffer()
        // Ids 7, 12 and 30 become "7,12,30". An empty selection produces an empty string.
        selected.forEachIndexed { index, contactItem ->
            if (index != 0) {
                builder.append(",")
            }
            builder.append(contactItem._id)
        }

        subscribeDefault("", TextrApplication.instance().domain.removeByIds(builder.toString())
                , this::onRemoveSucceeded, this::onRemoveFailed)
    }

    private fun onRemoveSucceeded(unused: VerificationVO) {
        LoadingProgressDialog.dismiss(this)
        // After a successful removal the screen closes through the normal back path.
        onBackPressed()
    }

    private fun onRemoveFailed(throwable: Throwable) {
        LoadingProgressDialog.dismiss(this)
        handleRequestError(throwable)
    }

    companion object Launcher {
        fun start(activity: BaseActivity, memberList: MutableList<ContactItem>?) {
            // A null or empty list opens nothing.
            if (memberList.isNullOrEmpty()) {
                return
            }

            val intent = Intent(activity, RemoveTeamMemberActivity::class.java)
            val b = Bundle()
            val teamMemberListVO = TeamMemberListVO()
            memberList.forEach {
                // Members whose role is exactly "Owner" are left out. From an Owner, an Admin and
                // a Member, the screen receives two.
                if(it.role != "Owner"){
                    teamMemberListVO.list.add(it)
                }
            }

            b.putParcelable("CONTACT_LIST", teamMemberListVO)
            intent.putExtras(b)
            activity.startForResultCode(intent)
        }
    }
}
