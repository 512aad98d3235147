package com.bribeza.numbers

import android.text.SpannableString
import app.view.AreaCodeView
import app.view.BillView
import app.view.PlanView
import app.view.RechargeView
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.BillVO
import com.bribeza.bean.CanSubscribeNumVO
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.ListVO
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.PlanListVO
import com.bribeza.bean.Prodlist
import com.bribeza.init.TextrApplication
import server.ApiServer

/** Accounts made through the app's own sign-up calls, and views that record what they are shown. */
object NumberTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up with an emailed code, as the sign-up screen does, and runs the handshake (role). */
    fun signUp(email: String) {
        val domain = app.domain
        val code = domain.sendEmailCode(email, 1).blockingFirst()
        domain.activateEmail(code.verifyId, ApiServer.lastCode(email), email).blockingFirst()
        domain.getFirebaseConfig().blockingFirst()
    }

    /** Buys a number through the app's repository call (the plan screen's request). */
    fun subscribe(local: String, freeTrial: Boolean = false) {
        app.domain.subscribeNumber(local, "1", "standard", "US", "Local", "California", 1, if (freeTrial) 1 else 0)
            .blockingFirst()
    }

    /** Verifies a phone for the account, as the free-trial phone step does. */
    fun verifyPhone(phone: String) {
        val vo = app.domain.sendPhoneCode(phone, 1).blockingFirst()
        app.domain.activateCode(vo.verifyId, ApiServer.lastCode(phone), phone, 1).blockingFirst()
    }

    class RecordingAreaCodeView : AreaCodeView {
        var tree: AreaCodeTreeVO? = null
        var numbers: CanSubscribeNumVO? = null
        var error: Throwable? = null
        override fun showAreaCodeTree(result: AreaCodeTreeVO) { tree = result }
        override fun showNumberList(result: CanSubscribeNumVO) { numbers = result }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
    }

    class RecordingPlanView : PlanView {
        var plans: PlanListVO? = null
        var balance: Float? = null
        var number: String? = null
        var count: Int? = null
        var result: Int? = null
        var error: Throwable? = null
        override fun showPlanList(result: PlanListVO) { plans = result }
        override fun showBalance(amount: Float) { balance = amount }
        override fun showVerificationInfo(result: String) { number = result }
        override fun showNumberCount(function: Int) { count = function }
        override fun showSubNumberResult(code: Int, msg: String) { result = code }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
    }

    class RecordingBillView : BillView {
        var bills: ListVO<BillVO>? = null
        var error: Throwable? = null
        override fun showBillingData(result: ListVO<BillVO>) { bills = result }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
    }

    class RecordingRechargeView : RechargeView {
        var balance: SpannableString? = null
        var methods: List<PaymentMethod>? = null
        var products: List<Prodlist>? = null
        var recharged: GoogleRechargeVO? = null
        var error: Throwable? = null
        override fun showBalance(result: SpannableString) { balance = result }
        override fun onPaymentMethods(list: List<PaymentMethod>) { methods = list }
        override fun showProdList(result: List<Prodlist>) { products = result }
        override fun onRechargeSuccess(result: GoogleRechargeVO) { recharged = result }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
    }
}
