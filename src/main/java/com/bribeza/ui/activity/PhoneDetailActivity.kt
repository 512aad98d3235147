/*
 * Shows the details of one phone number and lets an owner manage the accounts attached to it. The
 * tel code and number come in through the launch bundle, and every request uses them joined as one
 * key. The screen then refreshes itself through loadDetail after a resume from background, a
 * pull-to-refresh, a matching activity result, or any successful change. A loading dialog opened
 * by one step is often closed only when the next loadDetail call finishes. Adding accounts first
 * fetches the team, then shows a selection popup, and finally sends the chosen account ids.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.NumberDetailVO
import com.bribeza.bean.NumberTeamMemberListVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.TeamMemberPopup
import adapters.ViewClickListener
import adapter.NumberDetailAdapter
import app.preview.AlertDialogBuilder
import dialogs.CustomPopupWindow
import io.reactivex.Observable
import app.log.Logger

class PhoneDetailActivity : BaseActivity() {
    /**
     * The adapter's two callbacks run requests against the current number and reload the detail
     * when they succeed.
     */
    private val adapter = NumberDetailAdapter(
        this,
        object : NumberDetailAdapter.DetailListener {
            override fun onAddContact(mData: NumberDetailVO) {
                AlertDialogBuilder(this@PhoneDetailActivity).setTitle(ResourceUtils.loadString(R.string.str_cancel_phone_plan_title)).setMessage(
                    ResourceUtils.loadString(R.string.str_cancel_phone_plan_title_tip)
                ).setIcon(R.mipmap.delete_number)
                    .setNegativeButtonRes(
                        R.string.str_i_know
                    ) { _: DialogInterface?, _: Int ->
                        LoadingProgressDialog.show2(this@PhoneDetailActivity)
                        // Example: telCode "1" and number "1234567890" give s "234567890", and the
                        // rejoined number is "1234567890" again. This assumes the stored number
                        // always starts with its tel code.
                        val telCode = mData.number.telCode
                        // full number without its country code prefix
                        val s =
                            mData.number.number.substring(mData.number.telCode.length)
                        val number = telCode + s
                        // On success the loading dialog is closed and the screen is left through
                        // onBackPressed, with no reload.
                        subscribeDefault(
                            "cancelPlan",
                            TextrApplication.app.domain.checkNumber(number),
                            {
                                LoadingProgressDialog.dismiss(this@PhoneDetailActivity)
                                onBackPressed()
                            }, {
                            LoadingProgressDialog.dismiss(this@PhoneDetailActivity)
                            handleRequestError(it)
                        })
                    }.setOkButton().show().show()
            }

            override fun onTipClick(id: String) {
                LoadingProgressDialog.show2(this@PhoneDetailActivity)
                // The success branch does not close the loading dialog itself; the loadDetail call
                // closes it when it finishes.
                subscribeDefault("deleteNumberMember", TextrApplication.app.domain.verifyAccount(id, mTelCode + mNumber), {
                    loadDetail()
                }, {
                    LoadingProgressDialog.dismiss(this@PhoneDetailActivity)
                    handleRequestError(it)
                })
            }
        })
    /**
     * Both lateinit fields are set only in onBundleReceived and must be set before any request
     * joins them.
     */
    private lateinit var mNumber: String
    private lateinit var mTelCode: String

    override fun getLayoutId(): Int {
        return R.layout.layout_phone_detail
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // Pull-to-refresh reloads the detail, and loadDetail clears the refreshing spinner.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadDetail()
        }
        findViewById<MyTextView>(R.id.addNumber).setOnClickListener {
            LoadingProgressDialog.show2(this)
            // The loading dialog opened here is closed by onTeamMembersLoaded once the popup is
            // shown, or by the error branch.
            subscribeCompat("getTeamMemberList", TextrApplication.app.domain.getTeamMembers(mTelCode + mNumber), {
                onTeamMembersLoaded(it)
            }, {
                LoadingProgressDialog.dismiss(this)
                handleRequestError(it)
            }, true)
        }
    }

    override fun initViews() {
        super.initViews()
        findViewById<MyRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = WrapContentLinearLayoutManager(this)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }
        findViewById<MyTextView>(R.id.addNumber).let {
            it.text = ResourceUtils.loadString(R.string.str_add_account)
        }
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        LoadingProgressDialog.show2(this)
        // Wrapping TagUtils.isOwner in Observable.just sends the owner check through the same
        // subscribe path as the requests. The detail is loaded whether it succeeds or fails, and
        // the add button stays hidden on failure.
        subscribeDefault("ifIsOwner", Observable.just(TagUtils.isOwner()), {
            if (it) {
                findViewById<MyTextView>(R.id.addNumber).visibility = View.VISIBLE
            } else {
                findViewById<MyTextView>(R.id.addNumber).visibility = View.GONE
            }
            // Only owners get an editable adapter, matching the visibility of the add button.
            adapter.setEditable(it)
            loadDetail()
        }, {
            findViewById<MyTextView>(R.id.addNumber).visibility = View.GONE
            loadDetail()
            Logger.d(it)
        })
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        // Missing keys become empty strings, and a leading "+" is removed, so "+1" is stored as
        // "1".
        mTelCode = bundle.getString("_TEL_CODE_", "").replace("+", "")
        mNumber = bundle.getString("_PHONE_NUMBER_", "").replace("+", "")
    }

    @SuppressLint("SetTextI18n")
    private fun loadDetail() {
        subscribeDefault(
            "getNumberDetail",
            TextrApplication.app.domain.getNumberDetail(mTelCode + mNumber),
            {
                LoadingProgressDialog.dismiss(this)
                findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                // When the name equals the number, the title shows the tel code in brackets, for
                // example "(+1)234567890". Otherwise it shows the name.
                if (it.number.name == it.number.number) {
                    getStatusBar()?.text = "(+" + it.number.telCode + ")" + it.number.number.substring(
                        it.number.telCode.length
                    )
                } else {
                    getStatusBar()?.text = it.number.name
                }
                adapter.setNumberDetail(it)
            }, {
            LoadingProgressDialog.dismiss(this)
            handleRequestError(it)
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this exact pair of request and result codes triggers a reload; any other result is
        // ignored.
        if (requestCode == 254 && resultCode == 267) {
            loadDetail()
        }
    }

    private fun onTeamMembersLoaded(team: NumberTeamMemberListVO) {
        CustomPopupWindow.show(
            TeamMemberPopup(
                this,
                team,
                adapter.availableCount,
                object : ViewClickListener {
                    override fun onClick(v: View?) {
                        // With nothing selected, the confirm click sends no request.
                        if (team.selcetIndex.size == 0) return
                        val sb = StringBuffer()
                        // Builds a comma-separated list of account ids in selection order. For
                        // example, selected indices 2 and 0 give "id2,id0" from memberList[2] and
                        // memberList[0].
                        for (i in team.selcetIndex.indices) {
                            if (i != 0) sb.append(",")
                            sb.append(team.memberList[team.selcetIndex[i].toInt()].accountId)
                        }

                        LoadingProgressDialog.show2(this@PhoneDetailActivity)
                        subscribeDefault("addAccountToNumber", TextrApplication.app.domain.bindIds(sb.toString(), mTelCode + mNumber), {
                            loadDetail()
                            // The last-open time is set to now only after the accounts are bound
                            // successfully.
                            DeviceUtils.setLastOpenTime(System.currentTimeMillis())
                        }, {
                            LoadingProgressDialog.dismiss(this@PhoneDetailActivity)
                            handleRequestError(it)
                        })
                    }
                })
        )
        // Closes the dialog opened by the add button. The popup has been shown by this point.
        LoadingProgressDialog.dismiss(this@PhoneDetailActivity)
    }

    companion object Launcher {
        /**
         * The values are stored as given; any "+" is removed on the receiving side.
         */
        fun start(activity: BaseActivity, tel: String, number: String) {
            val bundle = Bundle()
            bundle.putString("_TEL_CODE_", tel)
            bundle.putString("_PHONE_NUMBER_", number)
            activity.startForResultCode(
                Intent(
                    activity,
                    PhoneDetailActivity::class.java
                ).apply {
                    putExtras(bundle)
                })
        }
    }
}
