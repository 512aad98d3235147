/*
 * Shows a paged carousel of subscription plans with a quantity picker, then either subscribes to
 * the chosen plan through SubNumberPresenter or sends the user to recharge. Launch arguments
 * travel in a bundle written by start and read back in createPresenter and onBundleReceived. The
 * presenter answers through the PlanView callbacks (showPlanList, showVerificationInfo,
 * showBalance, showSubNumberResult, showNumberCount), and the adapter reports price changes
 * through its PriceListener. The confirm button's label and click listener are swapped between pay
 * and recharge, based on the selected price against the last known balance. The final dialogs set
 * result codes 264 or 265 for the caller.
 */
package com.bribeza.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bribeza.R
import adapter.PlanPagerAdapter
import adapters.CardScaleListener
import app.preview.AlertDialogBuilder
import app.view.PlanView
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.PlanInfo
import com.bribeza.bean.PlanListVO
import dialogs.CustomPopupWindow
import com.bribeza.mvpframework.presenter.SubNumberPresenter
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyTextView
import com.bribeza.widget.customPopupWindowBuilder.strategy.StringListPopupWindow
import kotlinx.android.synthetic.main.activity_choose_plan_activity.*

class ChoosePlanActivity : BaseMvpActivity<SubNumberPresenter>(), PlanView {

    private var firstNumber = false
    private var freeTrial = false
    // Runs on every price change reported by the adapter. Outside free trial it shows the cost in
    // both fields, and for a first number it compares the cost with balance. For example, cost
    // "9.99" with balance 5.0 switches confirm to recharge. Cost is parsed with toFloat, so it
    // must be a plain decimal string.
    private val planAdapter: PlanPagerAdapter = PlanPagerAdapter(this, object: PlanPagerAdapter.PriceListener {
        override fun onPriceChanged(cost: String) {
            if (!freeTrial) {
                // "$$cost" is a literal dollar sign followed by the value, so "9.99" displays as
                // "$9.99".
                findViewById<TextView>(R.id.planCountCost).text = "$$cost"
                findViewById<TextView>(R.id.totalCost).text = "$$cost"
                if (firstNumber) {
                    if (cost.toFloat() > balance) {
                        findViewById<MyTextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.rechargeNow)
                        findViewById<MyTextView>(R.id.confirm).setOnClickListener(RechargeClickListener())
                    }else {
                        findViewById<MyTextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.pay_now)
                        findViewById<MyTextView>(R.id.confirm).setOnClickListener(PayClickListener())
                    }
                }
            } else {
                // Assigning flags replaces the paint's existing flags with strike-through plus
                // anti-aliasing, so the full price shows crossed out while the total stays at
                // zero.
                findViewById<TextView>(R.id.planCountCost).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                findViewById<TextView>(R.id.planCountCost).setTextColor(ResourceUtils.loadColor(R.color.textColor98))
                findViewById<TextView>(R.id.planCountCost).text = "$$cost"
                findViewById<TextView>(R.id.totalCost).text = "$0.00"
            }
        }
    })
    // Upper bound for the quantity picker, replaced by the limit in showPlanList. Until then the
    // picker offers only "1".
    private var countLimit: Int = 1
    // Last amount passed to showBalance. While it is still 0f, any positive price counts as above
    // the balance.
    private var balance: Float = 0f

    companion object {

        /**
         * The bundle keys must match the reads in createPresenter and onBundleReceived exactly,
         * including their punctuation. startForResultCode is used so the result codes set in the
         * dialogs reach the launching screen.
         */
        fun start(activity: BaseActivity, code: String, type: String, areaName: String,
                  telCode: String, phoneNum: String, freeTrial: Boolean, firstNumber: Boolean) {
            val intent = Intent(activity, ChoosePlanActivity::class.java)
            val bundle = Bundle()
            bundle.putString("_CODE_", code)
            bundle.putString("_TYPE_", type)
            bundle.putString("_AREA_NAME_", areaName)
            bundle.putString("_TEL_CODE_", telCode)
            bundle.putString("_PHONE_NUM_", phoneNum)
            bundle.putBoolean("-FREE_TRAIL-", freeTrial)
            bundle.putBoolean("-FIRST_NUMBER-", firstNumber)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_plan_activity
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.activity_add_number_title)
        getStatusBar()?.typeface = Typeface.DEFAULT_BOLD
        viewPager.adapter = planAdapter
        // Keeps up to three pages on each side of the current one attached to the pager.
        viewPager.offscreenPageLimit = 3
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // Used as the page transformer below. When a card settles, the callback rebuilds the dot
        // indicator and records the selection in the adapter.
        val listener = CardScaleListener(viewPager, planAdapter, object: CardScaleListener.OnCardSettledListener {
            override fun onCardSettled(position: Int, size: Int) {
                // The indicator is cleared and rebuilt from scratch on each settle, so size always
                // matches the number of cards passed in.
                ll_index.removeAllViews()
                val width = ResourceUtils.getPixelSize(R.dimen.normal_height)
                val margin = ResourceUtils.getPixelSize(R.dimen.normal_padding)
                for (i in 0 until size) {
                    val textView = SuperTextView(this@ChoosePlanActivity)
                    val layoutParams = LinearLayout.LayoutParams(width, width)
                    layoutParams.leftMargin = margin
                    layoutParams.rightMargin = margin
                    // The selected dot is 1.5 times larger, with a matching corner radius. For
                    // example, width 20 px becomes 30 px, and margin 8 px gives a 12 px corner.
                    if (position == i) {
                        layoutParams.width = width * 3 / 2
                        layoutParams.height = layoutParams.width
                        textView.setCorner(margin * 3 / 2.toFloat())
                        textView.setSolid(ResourceUtils.loadColor(R.color.textColor18))
                    } else {
                        textView.setCorner(margin.toFloat())
                        textView.setSolid(ResourceUtils.loadColor(R.color.textColor3))
                    }
                    ll_index.addView(textView, layoutParams)
                }
                // The selected index drives getSelectedPlan and getSelectedPrice, which pay and
                // recharge read.
                planAdapter.setSelectedIndex(position)
            }

        })
        // Builds the choices "1" through countLimit, so a limit of 3 gives ["1","2","3"]. A limit
        // below 1 yields an empty list.
        count.setOnClickListener{
            val planCount = mutableListOf<String>()
            for (index in 1..countLimit) {
                planCount.add("$index")
            }
            CustomPopupWindow.show(
                StringListPopupWindow(this,
                    planCount, object: StringListPopupWindow.OnItemChosenListener {
                    override fun onItemChosen(index: Int, item: String) {
                        count.text = item
                        // toInt cannot fail here because every item is a digit string built above.
                        planAdapter.setQuantity(item.toInt())
                        // The this@ qualifier is needed because the local list planCount shadows
                        // the planCount text view.
                        this@ChoosePlanActivity.planCount.text = ResourceUtils.loadString(R.string.countPlan)
                            .replace("{user}", item)
                    }
                }))
        }
        // Pay is the default action. For a first number, the price listener and showBalance may
        // replace it with recharge.
        confirm.setOnClickListener(PayClickListener())
        viewPager.setPageTransformer(false, listener)
    }


    override fun createPresenter(): SubNumberPresenter {
        // Missing string extras fall back to empty strings. freeTrial is stored as a side effect
        // here because the price listener and showNumberCount read it.
        val bundle = getRequiredBundle()
        freeTrial = bundle.getBoolean("-FREE_TRAIL-", false)
        val areaCode = bundle.getString("_CODE_", "")
        val areaSource = bundle.getString("_TYPE_", "")
        val areaName = bundle.getString("_AREA_NAME_", "")
        val telCode = bundle.getString("_TEL_CODE_", "")
        val phoneNumber = bundle.getString("_PHONE_NUM_", "")
        val presenter = SubNumberPresenter(this, areaCode, areaSource, areaName, telCode, phoneNumber, freeTrial)
        presenter.attachView(this)
        return presenter
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        // firstNumber gates all balance comparisons and checkBalance calls in this activity.
        firstNumber = bundle.getBoolean("-FIRST_NUMBER-", false)
    }

    // Each return from the background reloads the plans and verification info, and resets the
    // quantity and its label to one user.
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        presenter?.loadPlanList()
        presenter?.showVerificationInfo()
        planAdapter.setQuantity(1)
        planCount.text = ResourceUtils.loadString(R.string.countPlan)
            .replace("{user}", "1")
    }

    private fun goToRecharge() {
        // Returns without action when no plan is selected. The number is taken from the text the
        // presenter put into phoneNumber.
        val plan = planAdapter.getSelectedPlan() ?: return
        val planInfo = PlanInfo()
        planInfo.userCount = planAdapter.getQuantity()
        planInfo.cost = planAdapter.getSelectedPrice()
        planInfo.number = phoneNumber.text.toString()
        planInfo.name = plan.planName
        RechargeActivity.startWithPlan(this, planInfo)
    }

    inner class RechargeClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            goToRecharge()
        }
    }

    inner class PayClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // Does nothing when no plan is selected. Otherwise it subscribes with the selected
            // plan id and current quantity.
            val plan = planAdapter.getSelectedPlan() ?: return
            presenter?.subNumber(plan.planId, planAdapter.getQuantity())
        }
    }

    override fun showVerificationInfo(result: String) {
        phoneNumber.text = result
    }

    // Stores the quantity limit and hands the plans to the adapter. The tips appear only when
    // canFreeTrial is 1 and their text is non-empty, and are hidden in every other case.
    override fun showPlanList(result: PlanListVO) {
        countLimit = result.limit
        planAdapter.setPlans(result.planList)
        if (result.canFreeTrial == 1) {
            if (!StringUtils.isEmpty(result.duringTip)) {
                duringTip.visibility = View.VISIBLE
                duringTip.text = result.duringTip
            }else {
                duringTip.visibility = View.GONE
            }
            if (!StringUtils.isEmpty(result.afterTip)) {
                afterTip.visibility = View.VISIBLE
                afterTip.text = result.afterTip
            }else {
                afterTip.visibility = View.GONE
            }
        }else {
            duringTip.visibility = View.GONE
            afterTip.visibility = View.GONE
        }
    }

    // Applies the same rule as the price listener, using the currently selected price. For
    // example, price "12.00" with balance 15 keeps pay now.
    override fun showBalance(amount: Float) {
        balance = amount
        if (firstNumber) {
            if (planAdapter.getSelectedPrice().toFloat() > balance) {
                findViewById<MyTextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.rechargeNow)
                findViewById<MyTextView>(R.id.confirm).setOnClickListener(RechargeClickListener())
            }else {
                findViewById<MyTextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.pay_now)
                findViewById<MyTextView>(R.id.confirm).setOnClickListener(PayClickListener())
            }
        }
    }

    // In free trial the dialog offers to open the new number's details. Otherwise OK sets result
    // 264 and cancel sets 265 before closing. A function value of 2 additionally records the
    // current time through DeviceUtils.
    override fun showNumberCount(function: Int) {
        if (freeTrial) {
            AlertDialogBuilder(this)
                .setTitle("${ResourceUtils.loadString(R.string.success)}!")
                .setMessageRes(R.string.whileTrial)
                .setLayout(R.layout.custom_style_alert_dialog)
                .setPositiveButtonRes(R.string.view, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Splits the displayed number at ")" and strips "(" and "+" from the first
                    // part. For example, "(+44)20123" gives "44" and "20123". This relies on the
                    // text containing ")".
                    val content = phoneNumber.text.toString()
                        .split(")")
                    PhoneDetailActivity.start(this,
                        content[0].replace("(", "")
                            .replace("+",""), content[1])
                    onBackPressed()
                })
                .setNegativeButtonRes(R.string.close, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    onBackPressed()
                })
                .show()
                .show()
        }else {
            AlertDialogBuilder(this)
                .setTitle("${ResourceUtils.loadString(R.string.success)}!")
                .setMessageRes(R.string.successContent)
                .setLayout(R.layout.custom_style_alert_dialog)
                .setPositiveButtonRes(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    setResult(264)
                    onBackPressed()
                })
                .setNegativeButtonRes(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    setResult(265)
                    onBackPressed()
                })
                .show()
                .show()
            // After a paid success, a first number refreshes the balance so the confirm button
            // reflects the new amount.
            if (firstNumber) {
                presenter?.checkBalance()
            }
        }
        if (function == 2) {
            DeviceUtils.setLastOpenTime(System.currentTimeMillis())
        }
    }

    // Code 0 means success and asks the presenter for balance and count. Any other code shows an
    // error dialog.
    override fun showSubNumberResult(code: Int, msg: String) {
        if (code != 0) {
            val builder = AlertDialogBuilder(this)
                .setTitle("${ResourceUtils.loadString(R.string.error)}")
                .setIcon(R.mipmap.icon_dialog_failure)
            when (code) {
                // The top-up button opens recharge carrying the selected plan for a first number,
                // and a plain recharge screen otherwise.
                400001 -> {
                    builder
                        .setMessage(msg)
                        .setPositiveButtonRes(R.string.top_up, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            if (firstNumber) {
                                goToRecharge()
                            }else {
                                RechargeActivity.start(this)
                            }
                        })
                }
                // Shows the server message and leaves with result 265.
                400003 -> {
                    builder
                        .setMessage(msg)
                        .setPositiveButtonRes(R.string.button_go_back, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            setResult(265)
                            onBackPressed()
                        })
                }
                else -> {
                    // Every other error shows a generic failure message, with go back (result 265)
                    // or cancel, which only dismisses the dialog.
                    builder
                        .setMessageRes(R.string.choose_plan_failed_message)
                        .setPositiveButtonRes(R.string.button_go_back, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            setResult(265)
                            onBackPressed()
                        }).setNegativeButtonRes(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                }
            }
            builder.show().show()
        }else {
            presenter?.checkBalanceAndCount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 returning result 269 with a true balanceEnough extra retries the
        // subscription with the current selection. Any other result is ignored here.
        if (requestCode == 254 && resultCode == 269) {
            if (data != null && data.extras != null) {
                if (data.getBooleanExtra("balanceEnough", false)) {
                    val plan = planAdapter.getSelectedPlan() ?: return
                    presenter?.subNumber(plan.planId, planAdapter.getQuantity())
                }
            }
        }
    }

    override fun onResume() {
        // Runs on every resume, including the return from recharge, so a first number's confirm
        // button is re-evaluated against a fresh balance.
        super.onResume()
        if (firstNumber) {
            presenter?.checkBalance()
        }
    }
}
