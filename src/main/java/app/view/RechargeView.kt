/*
 * Declares how recharge results come back: a styled balance text, the payment methods, the product
 * list and the GoogleRechargeVO of a successful recharge.
 */
package app.view

import android.text.SpannableString
import app.base.MvpView
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.PaymentMethod
import com.bribeza.bean.Prodlist

/**
 * The recharge screens as RechargePresenter drives them: balance, payment methods, products and
 * the outcome of a validated purchase.
 */
interface RechargeView : MvpView {
    fun showBalance(result: SpannableString)
    fun onPaymentMethods(list: List<PaymentMethod>)
    fun showProdList(result: List<Prodlist>)
    fun onRechargeSuccess(result: GoogleRechargeVO)
}
