/*
 * Drives a top-up screen: it fetches the balance, payment methods and product ids from
 * ProductRepository, and uses the product ids to start a Play Billing client, look up their
 * SkuDetails and launch purchases. Each purchase first passes a server check (getVerification)
 * before launchBillingFlow. Completed purchases go to ValidatePurchaseService, whose outcome
 * returns as a local broadcast to rechargeReceiver, which updates the view and consumes the
 * purchase token. Product ids must be set through setProdList or fetchProdList before selectProd,
 * because mPayClient is lateinit and is created only there.
 */
package com.bribeza.mvpframework.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.Prodlist
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.ValidatePurchaseService
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import app.view.RechargeView
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.log.Logger as AppLog
import app.base.BasePresenter
import app.repository.ProductRepository
import adapters.AppDialog
import com.android.billingclient.api.QueryPurchasesParams

class RechargePresenter(activity: BaseActivity) : BasePresenter<RechargeView>(activity) {

    private val apiService = ProductRepository()
    private val prodIds = ArrayList<String>()
    /**
     * Kept in the same order as prodIds, so an index chosen in the product list maps to its
     * SkuDetails; only onSkuDetailsResult fills it.
     */
    private var skuDetails: MutableList<SkuDetails> = ArrayList()
    /**
     * Created in initBillingClient; reading it before setProdList or fetchProdList throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPayClient: BillingClient
    /**
     * Index of the product the user picked, where -1 means none; queryPurchaseHistory uses it to
     * retry after an already-owned error.
     */
    private var selectedIndex = -1
    /**
     * Raw balance text from the server, replaced on each loadBalance; getBalanceAmount parses it
     * and throws NumberFormatException if it is not numeric.
     */
    private var balance = "0.0000"

    fun getBalanceAmount(): Float = balance.toFloat()
    fun getSkuDetails(): List<SkuDetails> = skuDetails
    fun getProdIds(): ArrayList<String> = prodIds

    /**
     * Rebuilds prodIds from the given products and builds a new billing client, so the SkuDetails
     * are fetched for the new ids.
     */
    fun setProdList(list: List<Prodlist>) {
        prodIds.clear()
        for (p in list) prodIds.add(p.pid)
        initBillingClient()
    }

    fun loadBalance() {
        if (!isViewAttached()) return
        view?.showLoading()
        activity.subscribeDefault("checkBalance",
            apiService.getBalanceText().map {
                // Stored before formatting, so getBalanceAmount sees the latest value even if the
                // view has been detached.
                balance = it
                buildBalanceText(it)
            },
            { view?.hideLoading(); view?.showBalance(it) },
            { view?.hideLoading(); view?.onError(it) })
    }

    private fun buildBalanceText(it: String): SpannableString {
        // A leading minus is moved in front of the dollar sign: "-3.50" gives an amount line of
        // "-$3.50", and "3.50" gives "$3.50".
        var s = if (it.contains("-"))
            "${ResourceUtils.loadString(2131755056)}:\n-$${it.substring(1)}"
        else
            "${ResourceUtils.loadString(2131755056)}:\n$$it"
        val st = SpannableString(s)
        // Index of the line break: spans before it cover the label and spans from it on cover the
        // amount, so the break itself falls in the amount's span.
        val fa = s.indexOf("\n")
        // label before the line break, amount after it
        st.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(2131165189)), 0, fa, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        st.setSpan(AbsoluteSizeSpan(ResourceUtils.getPixelSize(2131165194)), fa, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        st.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(2131099968)), 0, fa, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        st.setSpan(ForegroundColorSpan(ResourceUtils.loadColor(2131099820)), fa, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return st
    }

    fun loadPaymentMethods() {
        if (!isViewAttached()) return
        view?.showLoading()
        activity.subscribeDefault("getPaymentMethods", apiService.getPaymentMethods(),
            { view?.hideLoading(); view?.onPaymentMethods(it.paymentMethods) },
            { view?.hideLoading(); view?.onError(it) })
    }

    private fun registerRechargeReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.bribeza.service.RECHARGE_SUCCESS")
            addAction("com.bribeza.service.RECHARGE_NO_SUCCESS")
            addAction("com.bribeza.service.RECHARGE_FAIL")
        }
        // Registered with the local broadcast manager, so only in-process broadcasts with these
        // three actions reach rechargeReceiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(rechargeReceiver, filter)
    }

    fun unregisterRechargeReceiver() {
        // Any Throwable from unregistering is logged rather than propagated, so teardown
        // continues.
        try { LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(rechargeReceiver) } catch (e: Throwable) { AppLog.info(e.message) }
    }

    private val rechargeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action!!) {
                "com.bribeza.service.RECHARGE_SUCCESS" -> {
                    view?.hideLoading()
                    // When the handshake cache marks the product list as stale, the list is
                    // reloaded alongside showing the result.
                    if (TextrApplication.mApp.cacheDaoManager.handShaking.needRefreshProdList) this@RechargePresenter.reloadProdList()
                    // Without a "result" extra the handler stops here, so the view is not updated
                    // and nothing is consumed.
                    val result = intent.getParcelableExtra<GoogleRechargeVO>("result") ?: return
                    view?.onRechargeSuccess(result)

                    // The purchase is consumed only after the server reports success, which lets
                    // the same in-app product be bought again; a missing or empty token skips
                    // consuming.
                    val purchaseToken = intent.getStringExtra("token")
                    if (StringUtils.isEmpty(purchaseToken)) return
                    mPayClient.consumeAsync(com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(purchaseToken!!).build()) { resp, _ ->
                        if (resp.responseCode == 0) AppLog.debug("consumeAsync $purchaseToken success") else AppLog.warn("consumeAsync $purchaseToken fail")
                    }
                }
                "com.bribeza.service.RECHARGE_NO_SUCCESS" -> {
                    view?.hideLoading()
                    if (TextrApplication.mApp.cacheDaoManager.handShaking.needRefreshProdList) this@RechargePresenter.reloadProdList()
                    val msg = intent.getStringExtra("error")
                    // Only a non-empty "error" extra opens a dialog; otherwise the loading
                    // indicator is just hidden.
                    if (!StringUtils.isEmpty(msg)) AlertDialogBuilder2(mActivity).setMessage(msg).setPositiveButton(null).show().show()
                }
                "com.bribeza.service.RECHARGE_FAIL" -> view?.hideLoading()
            }
        }
    }

    /**
     * Refreshes the products shown on screen without touching prodIds or the billing client,
     * unlike fetchProdList.
     */
    private fun reloadProdList() {
        activity.subscribeDefault("", apiService.getProducts(),
            { view?.showProdList(it) },
            { view?.onError(it) })
    }

    fun fetchProdList() {
        if (!isViewAttached()) return
        // doAfterNext rebuilds prodIds and the billing client after each list is passed
        // downstream, so SkuDetails arrive asynchronously after the list is shown.
        activity.subscribeDefault("onGetGoogleProdList", apiService.getProductList().doAfterNext { list ->
            prodIds.clear()
            for (p in list) prodIds.add(p.pid)
            initBillingClient()
        },
            { view?.showProdList(it) },
            { view?.onError(it) })
    }

    /**
     * The choice is recorded even when the purchase cannot proceed, so queryPurchaseHistory can
     * retry it; -1 clears the choice.
     */
    fun selectProd(index: Int) {
        selectedIndex = index
        if (index == -1) return
        // If billing is not connected or no SkuDetails exist at this index, an alert appears
        // instead. For example, with only 2 SkuDetails loaded, index 2 shows the alert.
        if (mPayClient.isReady && skuDetails.size > index) {
            val sku = skuDetails[index]
            if (isViewAttached()) view?.showLoading()
            // Asks the server whether this sku may be bought; only the success path opens the Play
            // purchase sheet.
            mActivity.subscribeCompat("ifAllowPurchase", apiService.getVerification(sku.sku),
                { onPurchaseCheckSuccess(sku, it) },
                { onPurchaseCheckError(it) }, true)
        } else {
            AlertDialogBuilder(mActivity).setIcon(2131558559)
                .setTitle(ResourceUtils.loadString(2131755722))
                .setMessageRes(2131755458).setTitleColor(2131099666)
                .setOkButton().show().show()
        }
    }

    private fun initBillingClient() {
        // Each call builds a new client; purchase results arrive in onPurchasesUpdated.
        mPayClient = BillingClient.newBuilder(mActivity).setListener(::onPurchasesUpdated).enablePendingPurchases().build()
        mPayClient.startConnection(object : com.android.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(br: BillingResult) {
                if (br.responseCode == 0) {
                    AppLog.info("PayClient Setup Finished")
                    // SkuDetails are requested only after a successful connection, using the
                    // current prodIds as in-app products.
                    mPayClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(prodIds).setType("inapp").build()) { r, l -> onSkuDetailsResult(r, l) }
                } else {
                    AppLog.error("PayClient Setup error responseCode: " + br.responseCode)
                }
            }
            // Nothing happens on disconnect; selectProd checks isReady before each purchase.
            override fun onBillingServiceDisconnected() {}
        })
        // The recharge receiver is registered together with the client, so validation results
        // reach this presenter.
        registerRechargeReceiver()
    }

    private fun onPurchasesUpdated(br: BillingResult, purchases: List<Purchase>?) {
        val code = br.responseCode
        AppLog.info("onPurchasesUpdated responseCode: $code")
        // 0 = OK, 1 = user canceled, 7 = item already owned
        when {
            // An OK code with a null or empty purchase list falls to the last branch and is only
            // logged.
            code == 0 && purchases != null && purchases.isNotEmpty() -> {
                AppLog.debug("Recharge OK")
                for (purchase in purchases) handlePurchase(purchase)
            }
            code == 1 -> AppLog.debug("User pressed back or canceled a dialog")
            // Here an earlier purchase of the item was not consumed; the query consumes it and
            // then retries the selected product.
            code == 7 -> { AppLog.warn("Failure to purchase since item is already owned"); queryPurchaseHistory() }
            else -> AppLog.debug("order is not success: $code")
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases are handled only while a view is attached.
        if (!isViewAttached()) return
        view?.showLoading()
        // 1 = purchased, 2 = pending
        when (purchase.purchaseState) {
            1 -> {
                // Once a pending order completes, its waiting dialog is closed before validation
                // starts.
                if (pendingDialogs.containsKey(purchase.orderId)) pendingDialogs.remove(purchase.orderId)?.dismiss()
                // Validation is handed to a service; its verdict comes back through
                // rechargeReceiver.
                ValidatePurchaseService.startValidateServices(mActivity, purchase.skus, purchase.orderId!!, purchase.originalJson, purchase.signature, purchase.purchaseToken, TextrApplication.mApp.userSessionManager.currentUser.callPin)
            }
            2 -> {
                // At most one dialog is shown per order id, so repeated pending updates for the
                // same order do not stack dialogs.
                if (!pendingDialogs.containsKey(purchase.orderId)) {
                    val d = AlertDialogBuilder(mActivity)
                        .setIcon(2131558559)
                        .setTitle(ResourceUtils.loadString(2131755756))
                        .setMessageRes(2131755757)
                        .setTitleColor(2131099666)
                        .setPositiveButtonRes(2131756212) { di, _ ->
                            pendingDialogs.remove(purchase.orderId)
                            di.dismiss()
                            view?.showLoading()
                        }.show()
                    d.show()
                    pendingDialogs[purchase.orderId!!] = d
                }
            }
            else -> {}
        }
    }

    /**
     * Dialogs for pending orders, keyed by order id; an entry is removed when its order completes
     * or the user taps the dialog's button.
     */
    private val pendingDialogs = mutableMapOf<String, AppDialog>()

    private fun queryPurchaseHistory() {
        LogUtils.i("queryPurchasesHistory")
        mPayClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { br, purchases ->
            LogUtils.d("queryPurchasesAsync responseCode: ${br.responseCode}")
            // Requires a selected product. The first owned purchase containing that product's sku
            // is consumed, and on success selectProd runs again to repeat the server check and
            // purchase.
            if (br.responseCode == 0 && purchases.isNotEmpty() && selectedIndex != -1) {
                for (purchase in purchases)
                    if (purchase.skus.contains(skuDetails[selectedIndex].sku)) {
                        mPayClient.consumeAsync(com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { br2, _ ->
                            if (br2.responseCode == 0) selectProd(selectedIndex)
                        }
                        break
                    }
            }
        }
    }

    private fun onSkuDetailsResult(br: BillingResult, list: List<SkuDetails>?) {
        // On failure or an empty result, the previous skuDetails are kept unchanged.
        if (br.responseCode == 0 && list != null && list.isNotEmpty()) {
            skuDetails.clear()
            // Entries follow the order of prodIds, not the order Play returns them in; ids Play
            // does not return are left out.
            for (id in prodIds)
                for (s in list)
                    if (s.sku == id) {
                        skuDetails.add(s); break
                    }
        } else AppLog.error("querySkuDetailsAsync false code: ${br.responseCode}")
    }

    /**
     * Launches the Play purchase sheet for the checked sku and tags the purchase with the current
     * user's callPin as the account id.
     */
    private fun onPurchaseCheckSuccess(sku: SkuDetails, vo: VerificationVO) {
        view?.hideLoading()
        mPayClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedAccountId(TextrApplication.mApp.userSessionManager.currentUser.callPin).build())
    }

    /**
     * A failed server check ends the flow with an error, and no purchase sheet opens.
     */
    private fun onPurchaseCheckError(e: Throwable) { view?.hideLoading(); view?.onError(e) }
}
