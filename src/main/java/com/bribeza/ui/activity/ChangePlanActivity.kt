/*
 * Lets the user change the number of users on the plan tied to a phone number, shows the new rent
 * and any extra charge, then submits the change. start packs the plan, number, counts, limit and
 * trial flag into extras, which onBundleReceived copies into fields that initViews, the count
 * picker and the confirm handler then read. Picking a count recalculates the per-cycle rent
 * locally, toggles the error notice and the confirm button, and, when the count goes up, fetches
 * the adjustment cost that updatePriceDisplay shows. Confirming submits the chosen count, with a
 * warning first if it is below the users in use, and on success sets result 267 and goes back.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.Plan
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import com.bribeza.widget.MyViewPager
import com.bribeza.widget.customPopupWindowBuilder.strategy.StringListPopupWindow
import com.bribeza.widget.customPopupWindowBuilder.strategy.TipPopupWindow
import adapters.CardScaleListener
import adapter.PlanPagerAdapter
import app.preview.AlertDialogBuilder
import dialogs.CustomPopupWindow

/**
 * Lint is suppressed because the price and count labels are built by joining "$", formatted
 * amounts and loaded strings.
 */
@SuppressLint("SetTextI18n")
class ChangePlanActivity : BaseActivity() {

    companion object {
        /**
         * Each key written here must match the key onBundleReceived reads back, including the
         * differently spelled "-FREE_TRAIL-".
         */
        fun start(activity: BaseActivity, plan: Plan, num: String, currentCount:Int, userCount:Int,userLimit:Int, freeTrial:Boolean) {
            val intent = Intent(activity, ChangePlanActivity::class.java)
            intent.putExtras(Bundle().apply {
                putParcelable("_CURRENT_PLAN_", plan)
                putString("_CURRENT_NUMBER_", num)
                putInt("_CURRENT_COUNT_", currentCount)
                putInt("_CURRENT_USER_COUNT_", userCount)
                putInt("_USER_LIMIT_", userLimit)
                putBoolean("-FREE_TRAIL-", freeTrial)
            })
            activity.startForResultCode(intent)
        }
    }

    /**
     * This is the user count the plan has now. The confirm button is disabled while the picker
     * equals it, and the cost request is skipped unless the picker is above it.
     */
    private var currentCount: Int = 0

    /**
     * This is the number of users in use. A picked count below it shows the error notice and makes
     * confirm ask before submitting.
     */
    private var userCount: Int = 0

    /**
     * This is the upper bound of the picker. onBundleReceived overwrites it, and a missing extra
     * gives 0, which leaves the picker list empty.
     */
    private var userLimit: Int = 1

    /**
     * This is set only in onBundleReceived. initViews and the picker read planRent from it, so any
     * earlier access throws because the property is lateinit.
     */
    lateinit var mPlan: Plan

    private var freeTrial = false

    override fun bindBackButton() {
        super.bindBackButton()
        val activity = this

        findViewById<MyTextView>(R.id.count).setOnClickListener {
            CustomPopupWindow.show(
                StringListPopupWindow(activity, arrayListOf<String>().also{
                    // The choices are the strings "1" to userLimit, which is why item.toInt()
                    // below can parse them.
                    for (i in 1..userLimit) it.add("$i")
                },object : StringListPopupWindow.OnItemChosenListener{
                    override fun onItemChosen(index: Int, item: String) {
                        findViewById<MyTextView>(R.id.count).setText(item)
                        val count = item.toInt()
                        findViewById<TextView>(R.id.planCountCost).let {
                            // For example, picking 3 with a planRent of 4.5 shows "$13.50/"
                            // followed by the billing-cycle label.
                            val total = count * mPlan.planRent
                            it.text = "$" + StringUtils.formatTwoDecimals(total) + "/" + ResourceUtils.loadString(R.string.manage_a_number_billing_cycle)
                        }
                        // The notice only warns. Confirm stays enabled, and its handler asks again
                        // before submitting.
                        if (count < userCount) findViewById<SuperTextView>(R.id.errorNotice).visibility = View.VISIBLE
                        else findViewById<SuperTextView>(R.id.errorNotice).visibility = View.GONE
                        // Enabling confirm only when the count differs from the current one stops
                        // a request that would change nothing.
                        if (count == currentCount) {
                            findViewById<MyTextView>(R.id.confirm).let {
                                it.solid = ResourceUtils.loadColor(R.color.grey191919)
                                it.isEnabled = false
                            }
                        }else {
                            findViewById<MyTextView>(R.id.confirm).let {
                                it.solid = ResourceUtils.loadColor(R.color.primary)
                                it.isEnabled = true
                            }
                        }
                        // Keeping or lowering the count shows a zero adjustment without a network
                        // call. Only a higher count asks the server for a cost.
                        if (count <= currentCount) {
                            updatePriceDisplay("0.0")
                        }else {
                            LoadingProgressDialog.show2(activity)
                            // The number is stripped of "(+" and ")" before sending, so "(+44)20"
                            // becomes "4420". The loading dialog is dismissed on both success and
                            // error, so it cannot stay on screen.
                            subscribeDefault(
                                "",
                                TextrApplication.app.domain
                                    .getChangePlanCost(getRequiredBundle().getString("_CURRENT_NUMBER_", "").replace("(+","").replace(")",""), count).map {
                                        it.cost.toString()
                                    },{
                                    LoadingProgressDialog.dismiss(activity)
                                    updatePriceDisplay(it)
                                },{
                                    LoadingProgressDialog.dismiss(activity)
                                    handleRequestError(it)
                                }
                            )
                        }
                        // This fills the "{user}" placeholder in the plan description with the
                        // picked count.
                        findViewById<TextView>(R.id.planCount).text = ResourceUtils.loadString(R.string.manage_a_number_plans_desp_1).replace("{user}", item)
                    }

                })
            )
        }

        findViewById<MyTextView>(R.id.confirm).setOnClickListener {
            // The count is parsed back from the label, which only ever holds a picker value or the
            // original count.
            if (findViewById<MyTextView>(R.id.count).text.toString().toInt() < userCount) {
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(R.string.money_tips))
                    .setMessage(ResourceUtils.loadString(R.string.manage_a_number_price_adjustment_desp))
                    .setIcon(R.drawable.icon_alert)
                    .setNegativeButtonRes(R.string.btn_agree){obj, i ->
                        obj.dismiss()
                        // Only the agree button submits. The OK button just closes the warning.
                        requestChangePlan()
                    }
                    .setOkButton{obj, i ->
                        obj.dismiss()
                    }
                    .show()
                    .show()
            }else requestChangePlan()
        }

        findViewById<ImageView>(R.id.priceAdjustTip).setOnClickListener {
            TipPopupWindow.showTip(it, activity, ResourceUtils.loadString(R.string.manage_a_number_price_adjustment_tips_desp))
        }
    }

    /**
     * Sends the cleaned number and the displayed count. The success dialog's OK button sets result
     * 267 and closes this screen, and errors go to handleRequestError.
     */
    private fun requestChangePlan() {
        LoadingProgressDialog.show2(this)
        val activity = this
        subscribeDefault(
            "changePlan",
            TextrApplication.app.domain
                .getNumberStatus(getRequiredBundle().getString("_CURRENT_NUMBER_", "").replace("(+","").replace(")",""),
                    findViewById<MyTextView>(R.id.count).text.toString().toInt()),
            {
                LoadingProgressDialog.dismiss(activity)
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(R.string.popup_title)+"!")
                    .setMessage(ResourceUtils.loadString(R.string.mine_msg_ok))
                    .setIcon(R.drawable.icon_finished)
                    .setNegativeButtonRes(R.string.btn_Ok){ obj, i ->
                        obj.dismiss()
                        setResult(267)
                        onBackPressed()
                    }
                    .show()
                    .show()
            },
            {
                LoadingProgressDialog.dismiss(activity)
                handleRequestError(it)
            }
        )
    }

    // Free trials always show a zero total without the adjustment row
    private fun updatePriceDisplay(text: String) {
        // When there is no trial, the adjustment row and the total both show the same two-decimal
        // amount.
        var result = StringUtils.formatTwoDecimalsFromString(text)
        if (!freeTrial) {
            findViewById<LinearLayout>(R.id.ll_PriceAdjustment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.priceAdjustment).text = "$" + result
            findViewById<TextView>(R.id.totalCost).text = "$" + result
        }else {
            findViewById<LinearLayout>(R.id.ll_PriceAdjustment).visibility = View.GONE
            findViewById<TextView>(R.id.totalCost).text = "$0.00"
        }
    }

    /**
     * Runs after onBundleReceived has set mPlan. The pager shows only that one plan, and the
     * starting cost uses currentCount.
     */
    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.manage_a_number_popup_title)
        findViewById<MyViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<MyViewPager>(R.id.viewPager).addListener(false, CardScaleListener(findViewById(R.id.viewPager), pagerAdapter, object : CardScaleListener.OnCardSettledListener{
            override fun onCardSettled(prevPosition: Int, currentPosition: Int) {
                // The adapter's selection is set from the previous position that CardScaleListener
                // reports.
                pagerAdapter.setSelectedIndex(prevPosition)
            }
        }))
        pagerAdapter.setPlans(mutableListOf(mPlan))
        LogUtils.w(mPlan)
        findViewById<TextView>(R.id.planCountCost).text = "$" + StringUtils.formatTwoDecimals(currentCount * mPlan.planRent) + "/" + ResourceUtils.loadString(R.string.manage_a_number_billing_cycle)
    }

    /**
     * Resets the picker label, the price and the description to the count passed in, so a choice
     * that was not submitted is dropped. The default here is 1, while onBundleReceived defaults to
     * 0.
     */
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        val count = getRequiredBundle().getInt("_CURRENT_COUNT_",1)
        findViewById<MyTextView>(R.id.count).setText("$count")
        updatePriceDisplay("0.0")
        findViewById<TextView>(R.id.planCount).text = ResourceUtils.loadString(R.string.manage_a_number_plans_desp_1).replace("{user}", count.toString())
    }

    /**
     * Copies the extras into fields. A missing plan throws, so the screen cannot start without
     * one.
     */
    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        currentCount = bundle.getInt("_CURRENT_COUNT_",0)
        userCount = bundle.getInt("_CURRENT_USER_COUNT_",0)
        userLimit = bundle.getInt("_USER_LIMIT_",0)
        mPlan = bundle.getParcelable<Plan>("_CURRENT_PLAN_") ?: throw IllegalArgumentException("no found plan")
        freeTrial = bundle.getBoolean("-FREE_TRAIL-", false)
        // The number is shown exactly as passed, parentheses included. Only the requests strip
        // them.
        findViewById<TextView>(R.id.phoneNumber).text = bundle.getString("_CURRENT_NUMBER_")
    }


    /**
     * Created while the activity is constructed, before initViews attaches it to the pager and
     * gives it the plan.
     */
    private val pagerAdapter = PlanPagerAdapter(this, null)

    override fun getLayoutId() = R.layout.activity_change_plan

    /**
     * Returning true marks the extras as required, and the code reads them through
     * getRequiredBundle.
     */
    override fun requiresBundle(): Boolean = true
}
