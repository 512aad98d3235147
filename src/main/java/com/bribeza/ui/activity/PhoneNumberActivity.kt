/*
 * Lists the team's phone numbers and routes the user to add, trial, landline-texting, and
 * per-number detail screens. Each onResume reloads the list. That load styles the buttons on the
 * main thread from the team's free-trial flag, then maps the numbers to list items on an io
 * thread. Owner status decides whether the add and landline buttons show after a resume from
 * background. The same owner check, combined with the trial flag, also decides whether the trial
 * button shows. onStop puts the trial and add buttons back to their default look, so the next load
 * starts from a known state.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.view.View
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SelectNumberItem
import com.bribeza.bean.TeamNumberVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.FreeTrialTipStrategy
import adapters.Callback3
import adapter.SelectNumberAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import dialogs.CustomPopupWindow

class PhoneNumberActivity : BaseActivity() {
    /**
     * Tapping a row opens PhoneDetailActivity for that row's tel code and number. The callback's
     * return value is always 0.
     */
    private val adapter = SelectNumberAdapter(this, true, object : Callback3<SelectNumberItem> {
        override fun onCallback(obj: SelectNumberItem): Int {
            PhoneDetailActivity.start(this@PhoneNumberActivity, obj.telCode, obj.number)
            return 0
        }
    })

    companion object Launcher {

        fun openManager() {
            // The action string is resolved only within this app's package. NEW_TASK is needed
            // because the activity is started from the application context rather than from an
            // activity.
            val intent = Intent("com.bribeza.ui.activity.ManagerPhoneNumber").apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                `package` = TextrApplication.app.packageName
            }
            TextrApplication.app.startActivity(intent)
        }

        fun open(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, PhoneNumberActivity::class.java))
        }
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // Pull-to-refresh runs the same load as onResume, and loadNumbers clears the spinner on
        // success or error.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadNumbers()
        }
        findViewById<MyTextView>(R.id.addNumber).setOnClickListener {
            ChooseNumberActivity.start(this, false)
        }
        findViewById<MyTextView>(R.id.getTrialNumber).setOnClickListener {
            CustomPopupWindow.show(FreeTrialTipStrategy(this))
        }
        findViewById<MyTextView>(R.id.enableTextingToLandline).setOnClickListener {
            WebLandlineActivity.start(this)
        }
    }

    override fun initViews() {
        super.initViews()

        // The title is set once here, not per load.
        getStatusBar()?.text = ResourceUtils.loadString(R.string.str_edit_number_title)

        val manager = WrapContentLinearLayoutManager(this)

        findViewById<MyRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = manager
            it.setHasFixedSize(true)
            it.adapter = adapter
        }

        findViewById<MyTextView>(R.id.addNumber).let {
            it.text = ResourceUtils.loadString(R.string.str_add_number_alt)
        }
        findViewById<MyTextView>(R.id.getTrialNumber).let {
            it.text = ResourceUtils.loadString(R.string.str_append_number_to_team_at_no_cost)
        }
        findViewById<MyTextView>(R.id.enableTextingToLandline).let {
            it.text = ResourceUtils.loadString(R.string.str_enable_landline_text)
        }
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Only visibility is set here; the add button's colors and the trial button depend on the
        // loaded trial flag in applyTrialStyle.
        if (TagUtils.isOwner()) {
            findViewById<MyTextView>(R.id.addNumber).visibility = View.VISIBLE
            findViewById<MyTextView>(R.id.enableTextingToLandline).visibility = View.VISIBLE
        } else {
            findViewById<MyTextView>(R.id.addNumber).visibility = View.GONE
            findViewById<MyTextView>(R.id.enableTextingToLandline).visibility = View.GONE
        }
    }

    private fun loadNumbers() {
        LoadingProgressDialog.show2(this)
        subscribeDefault(
            "getNumberByTeam",
            TextrApplication.app.domain.getTeamNumbers()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    applyTrialStyle(it)
                }
                .observeOn(Schedulers.io())
                .map { toSelectItems(it) },
            {
                LoadingProgressDialog.dismiss(this)
                findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                // The refreshing spinner is cleared on both success and error, so a failed
                // pull-to-refresh does not leave it spinning.
                adapter.setNumbers(it)
            }
        , {
            LoadingProgressDialog.dismiss(this)
            findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            handleRequestError(it)
        })
    }

    private fun toSelectItems(vo: TeamNumberVO): List<SelectNumberItem> {
        return vo.numbers.map {
            // Every item starts with an empty ArrayList; only the listed fields are copied from
            // each number.
            SelectNumberItem(
                it.name,
                it.number,
                it.telCode,
                it.status,
                ArrayList(),
                it.freeTrial,
                it.days,
                it.numberType
            )
        }
    }

    // Runs on the main thread: shows the trial button and swaps the add button colors
    private fun applyTrialStyle(vo: TeamNumberVO) {
        if (TagUtils.isOwner()) {
            // A canFreeTrial of 1 shows the trial button and gives the add button an outlined
            // look. Any other value hides the trial button and gives the add button a filled
            // accent look.
            if (vo.canFreeTrial == 1) {
                findViewById<MyTextView>(R.id.getTrialNumber).visibility = View.VISIBLE
                findViewById<MyTextView>(R.id.addNumber).let {
                    it.setSolid(ResourceUtils.loadColor(R.color.white))
                    it.setStrokeColor(ResourceUtils.loadColor(R.color.c_lavender))
                    it.setTextColor(ResourceUtils.loadColor(R.color.c_accentColor))
                }
            } else {
                findViewById<MyTextView>(R.id.getTrialNumber).visibility = View.GONE
                findViewById<MyTextView>(R.id.addNumber).let {
                    it.setSolid(ResourceUtils.loadColor(R.color.c_accentColor))
                    it.setStrokeColor(ResourceUtils.loadColor(R.color.c_accentColor))
                    it.setTextColor(ResourceUtils.loadColor(R.color.white))
                }
            }
        } else {
            findViewById<MyTextView>(R.id.getTrialNumber).visibility = View.GONE
        }
        // The adapter is told true only when the team can take a free trial and the user is an
        // owner.
        adapter.setLoading(vo.canFreeTrial == 1 && TagUtils.isOwner())
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means numbers added or changed on other screens appear on
        // return.
        loadNumbers()
    }

    override fun onStop() {
        super.onStop()
        // Hiding the trial button and restoring the filled accent colors means that a stale trial
        // layout is never shown before the next load restyles it.
        findViewById<MyTextView>(R.id.getTrialNumber).visibility = View.GONE
        findViewById<MyTextView>(R.id.addNumber).let {
            it.setSolid(ResourceUtils.loadColor(R.color.c_accentColor))
            it.setTextColor(ResourceUtils.loadColor(R.color.white))
        }
    }

    override fun getLayoutId(): Int {
        // Returns the same layout resource that PhoneDetailActivity uses, so both screens look up
        // the same view ids.
        return R.layout.layout_phone_detail
    }
}
