/*
 * Shows team members in a checkable list and loads every page in sequence, each next page
 * requested 200 ms after the previous one arrives. loadGeneration guards the chain: a load from
 * the first page (on resume, pull-to-refresh or after adding a member) bumps it, and responses or
 * scheduled follow-ups from an older generation are ignored, so pages from two chains never mix.
 * Owners see the add-member button and, once a page holds more than one member, the remove
 * operation.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Choreographer
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.AddTeamMemberPopup
import dialogs.CustomPopupWindow
import adapters.ViewClickListener
import adapter.CheckListAdapter
import app.log.Logger
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_team_member.*

class TeamMemberActivity : BaseActivity() {
    // Shared by the whole activity; clearItems before each first-page load keeps appended pages
    // from piling up across reloads.
    private val adapter = CheckListAdapter<ContactItem>(this, CheckListActivity.Type.TeamMember)
    // Bumped whenever a load starts from the first page; older chains compare against it.
    private var loadGeneration = 0

    companion object Launcher {
        /**
         * Starts the screen expecting a result, with an empty bundle.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, TeamMemberActivity::class.java)
            //传入参数
            val bundle = Bundle()
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }


    // Example: a generation-1 chain is waiting to fetch page 2 when the user refreshes; the
    // generation becomes 2, so the page-2 callback does nothing and any late page-1 response is
    // dropped.
    private fun loadTeamMembers(nextPage: String) {
        if (StringUtils.isEmpty(nextPage)) loadGeneration++
        val generation = loadGeneration
        subscribeDefault("getTeamMemberList",
                TextrApplication.app.domain.getContacts(nextPage)
                        .doAfterNext { vo ->
                            if (generation == loadGeneration && !StringUtils.isEmpty(vo.nextPage))
                                // The next page is chained only while this chain is current and
                                // the response carried a token; the generation is checked again
                                // when the delay ends.
                                Choreographer.getInstance().postFrameCallbackDelayed({
                                    if (generation == loadGeneration) loadTeamMembers(vo.nextPage)
                                }, 200)
                        },
                { response: ContactListVO ->
                    if (generation != loadGeneration) return@subscribeDefault
                    refreshLayout.isRefreshing = false
                    val list = response.list

                    // Owner status comes from the cached user info; the operation button appears
                    // when a single page has more than one member.
                    val ifIsOwner = TextrApplication.app.cacheDaoManager.userInfo.role == "Owner"
                    if (ifIsOwner && list.size > 1) {
                        getOperationHolder()?.visibility = View.VISIBLE
                    }
                    // Pages are appended in arrival order.
                    adapter.addItems(response.list)

                    // Closes the dialog shown by onResumeFromBackground or by the add-member
                    // popup.
                    LoadingProgressDialog.dismiss(this)

                }, { t ->
            refreshLayout.isRefreshing = false
            LoadingProgressDialog.dismiss(this)
        })
    }


    override fun initViews() {
        super.initViews()

        getStatusBar()?.text = ResourceUtils.loadString(R.string.group_member)
        getOperationHolder()?.setDrawable(R.drawable.ic_team_operation)
        getOperationHolder()?.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.dp_12))
        getOperationHolder()?.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.dp_12))

        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        addNumber.text = ResourceUtils.loadString(R.string.add_number)
    }

    override fun initListeners() {
        super.initListeners()
        // Opens removal with the members loaded so far.
        getOperationHolder()?.setOnClickListener {
            RemoveTeamMemberActivity.start(this@TeamMemberActivity, adapter.getItems())
        }
        refreshLayout.setOnRefreshListener {
            adapter.clearItems()
            loadTeamMembers("")
        }
        addNumber.setOnClickListener {
            CustomPopupWindow.show(AddTeamMemberPopup(this@TeamMemberActivity, object : ViewClickListener {
                override fun onClick(v: View) {
                    LoadingProgressDialog.show2(this@TeamMemberActivity)
                    adapter.clearItems()
                    loadTeamMembers("")
                }
            }))
        }
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        LoadingProgressDialog.show2(this)
        val ifIsOwner = TextrApplication.app.cacheDaoManager.userInfo.role == "Owner"
        // The owner check is synchronous; wrapping it in Observable.just routes it through
        // subscribeDefault. Non-owners lose both the add button and the operation button, as they
        // do on any error.
        subscribeDefault("ifIsOwner", Observable.just(ifIsOwner), { res ->
            if (res) {
                addNumber.visibility = View.VISIBLE
            } else {
                addNumber.visibility = View.GONE
                getOperationHolder()?.visibility = View.GONE
            }
        }, { err ->
            addNumber.visibility = View.GONE
            getOperationHolder()?.visibility = View.GONE
            Logger.d(err)
        })
    }

    override fun onResume() {
        super.onResume()

        // Items are cleared first because loadTeamMembers only appends.
        adapter.clearItems()
        loadTeamMembers("")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_team_member
    }
}
