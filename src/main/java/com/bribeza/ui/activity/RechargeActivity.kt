/*
 * Shows the account balance, a product list and payment methods for topping up. When the activity
 * is opened with a plan, it also shows the plan's cost and whether the balance covers it. The
 * activity is the view side of an MVP pair. It forwards product taps, balance loads and list
 * fetches to RechargePresenter, which reports back through showBalance, showProdList,
 * onPaymentMethods and onRechargeSuccess. The optional PlanInfo read from the bundle decides
 * whether initViews shows the plan section, and leaving through onBackPressed returns result code
 * 269 to the caller.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import adapter.CheckoutAdapter
import app.preview.AlertDialogBuilder
import app.view.RechargeView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.PlanInfo
import com.bribeza.bean.Prodlist
import com.bribeza.mvpframework.presenter.RechargePresenter
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager

class RechargeActivity : BaseMvpActivity<RechargePresenter>(), RechargeView {

    /**
     * Each product tap is passed on to the presenter as the tapped row's position.
     */
    private val adapter = CheckoutAdapter(this, object : CheckoutAdapter.OnProdSelectListener {
        override fun onProdSelected(checkedPosition: Int) {
            presenter?.selectProd(checkedPosition)
        }
    })

    /**
     * Null when opened without a plan. The plan section then stays hidden and showBalance leaves
     * the buy button untouched.
     */
    private var planInfo: PlanInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun requiresBundle(): Boolean = true

    override fun onBundleReceived(bundle: Bundle) {
        planInfo = bundle.getParcelable("_PLAN_INFO_")
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // The buy button is wired here, next to the back button, rather than in initViews.
        findViewById<MyTextView>(R.id.buy).setOnClickListener(this::onBuyClicked)
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        super.initViews()
        statusBar?.text = ResourceUtils.loadString(R.string.title_recharge)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        if (planInfo == null) {
            findViewById<RelativeLayout>(R.id.planInfoHolder).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.planInfoHolder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cost).text = "$" + planInfo!!.cost

            // The string template is cut around its "+ {user}" token, and the plan's numbers are
            // placed between the two pieces. For plan "Pro" with number 2 and userCount 3, the
            // result is "Pro: <first piece>" and, on a new line, "2 + 3<second piece>".
            val userText = ResourceUtils.loadString(R.string.recharge_plan_users).split("+ {user}")
            findViewById<TextView>(R.id.brief).text = planInfo!!.name + ": " + userText[0] + "\n" + planInfo!!.number + " + " + planInfo!!.userCount + userText[1]
        }
    }

    override fun onResume() {
        super.onResume()
        // The balance is reloaded on every resume, so a recharge made elsewhere shows up on
        // return.
        presenter?.loadBalance()
    }

    /**
     * Acts only when a plan is present. It leaves the screen only if the presenter's balance is at
     * least the plan cost parsed as a float; for example, balance 12.0 against cost "10.00"
     * leaves. Otherwise the tap does nothing.
     */
    private fun onBuyClicked(v: View) {
        planInfo?.run {
            val balance = presenter?.getBalanceAmount()
            if (balance!! >= (planInfo?.cost ?: "0.0000").toFloat()) {
                onBackPressed()
            }
        }
    }

    override fun showBalance(result: SpannableString) {
        findViewById<MyTextView>(R.id.balance).text = result
        if (planInfo == null) {
            return
        }

        // Gates the buy button on the balance. With cost "10.00" and balance 8.5, the button is
        // disabled and dimmed to 0.55; with balance 10.0 or more, it is enabled at full opacity.
        val needPay = planInfo!!.cost.toFloat()
        val balanceAmount = presenter?.getBalanceAmount()!!
        if (needPay > balanceAmount) {
            findViewById<MyTextView>(R.id.buy).isEnabled = false
            findViewById<MyTextView>(R.id.buy).alpha = 0.55f

        } else {
            findViewById<MyTextView>(R.id.buy).isEnabled = true
            findViewById<MyTextView>(R.id.buy).alpha = 1.0f
        }
    }

    override fun onPaymentMethods(list: List<PaymentMethod>) {
        LogUtils.w(list)
        adapter.setPaymentMethods(list)
    }

    override fun showProdList(result: List<Prodlist>) {
        LogUtils.w(result)
        // Only the first five products are shown. With eight products, rows 0 to 4 are used.
        if (result.size > 5) {
            adapter.setProdList(result.subList(0, 5))
        } else {
            adapter.setProdList(result)
        }
    }


    override fun onRechargeSuccess(result: GoogleRechargeVO) {
        LogUtils.w(result)
        // The balance is reloaded before the success dialog, so the new amount appears behind it.
        presenter?.loadBalance()

        AlertDialogBuilder(this)
                .setTitle(ResourceUtils.loadString(R.string.dialog_title_congratulations) + "!")
                .setMessage(result.hint)
                .setIcon(R.mipmap.icon_dialog_success)
                .setPositiveButtonRes(R.string.button_got_it) { dialog, which -> onDialogButtonClicked(dialog, which) }
                .show()
                .show()
    }

    private fun onDialogButtonClicked(dialog: DialogInterface, which: Int) {
        // Passes -1, an index no row has, to the adapter before closing the dialog.
        adapter.updateSelectedIndex(-1)
        dialog.dismiss()
    }

    override fun createPresenter(): RechargePresenter? {
        val presenter = RechargePresenter(this)
        // The view is attached before the presenter is returned, so its callbacks can reach this
        // activity.
        presenter.attachView(this)
        return presenter
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Payment methods and products are fetched again whenever the app returns from the
        // background.
        presenter?.loadPaymentMethods()
        presenter?.fetchProdList()

    }


    override fun onBackPressed() {
        // The recharge receiver is unregistered before leaving, whichever path calls this.
        presenter?.unregisterRechargeReceiver()

        val result = Intent()
        result.putExtras(Bundle())
        // The caller receives code 269 with an empty extras bundle.
        setResult(269, result)
        super.onBackPressed()
    }

    companion object Launcher {
        fun start(activity: BaseActivity) {
            startWithPlan(activity, null)
        }

        /**
         * A plan, when given, is stored under the same "_PLAN_INFO_" key that onBundleReceived
         * reads; start passes null, so no plan key is written.
         */
        fun startWithPlan(activity: BaseActivity, planInfo: PlanInfo?) {
            val intent = Intent(activity, NewRechargeActivity::class.java)
            val bundle = Bundle()
            planInfo?.run {
                bundle.putParcelable("_PLAN_INFO_", planInfo)
            }
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
