/*
 * Started service that checks Google Play purchases with the backend through
 * domain.rechargeWithGoogle, keeping each purchase in cacheDaoManager's stored list until it
 * succeeds or the server answers code 200026. Callers start it through startValidateService, once
 * per SKU in startValidateServices, and resumePendingPurchases restarts checks for stored
 * purchases. Results go out as local broadcasts: RECHARGE_SUCCESS with token and result,
 * RECHARGE_FAIL on each scheduled retry, RECHARGE_NO_SUCCESS once retries run out. Retries wait
 * 2^tryCount seconds through Choreographer on the main thread.
 */
package com.bribeza.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.Choreographer
import exception.ApiException
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.GoogleRechargeVO
import com.bribeza.bean.PurchaseVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils as StringUtils
import app.rx.IoScheduler
import app.scheduler.MainScheduler
import kotlin.math.pow

/**
 * 支付服务
 */
class ValidatePurchaseService : Service() {

    //等待中的订单
    private val pendingPurchases = ArrayList<PurchaseVO>()

    /**
     * Binding is not supported; the service is only driven through startService intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Intents without extras or with an empty sku do nothing; every other start triggers a backend
     * request.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val bundle = intent?.extras
        if (null != bundle) {
            val vo = PurchaseVO()
            vo.sku = bundle.getString("sku", "")
            vo.orderId = bundle.getString("orderId", "")
            vo.originalJson = bundle.getString("originalJson", "")
            vo.signature = bundle.getString("signature", "")
            vo.purchaseToken = bundle.getString("purchaseToken", "")
            vo.rechargeCallpin = bundle.getString("rechargeCallpin", "")
            if (!StringUtils.isEmpty(vo.sku)) {
                val list = TextrApplication.instance.cacheDaoManager.purchases
                // Matching uses PurchaseVO equality; a purchase already tracked or stored gets
                // tryCount 16, so one failure raises it to 17 and sends RECHARGE_NO_SUCCESS with
                // no retry.
                if (pendingPurchases.contains(vo)) {
                    vo.tryCount = 16
                } else if (list.contains(vo)) {
                    vo.tryCount = 16
                    pendingPurchases.add(vo)
                } else {
                    // A new purchase is written to the stored list before the request, so
                    // resumePendingPurchases can still find it if this request never finishes.
                    vo.tryCount = 0
                    list.add(vo)
                    pendingPurchases.add(vo)
                    TextrApplication.instance.cacheDaoManager.setPurchases(list)
                }
                validatePurchase(vo)
            }
        }
        // The start mode returned is whatever Service's default implementation gives.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 重试逻辑
     */
    private fun scheduleRetry(e: Throwable, vo: PurchaseVO) {
        // The delay doubles per failure: tryCount 1 waits 2 s, 4 waits 16 s, 16 waits 65,536,000
        // ms (about 18.2 hours). Choreographer needs a Looper thread, and this runs on the main
        // scheduler.
        if (vo.tryCount <= 16) {
            val rand = 2.0.pow(vo.tryCount * 1.0)
            val delay = (rand * 1000).toLong()
            Choreographer.getInstance().postFrameCallbackDelayed({ frameTimeNanos -> retryPurchase(this, vo, frameTimeNanos) }, delay)
            val broadcastMessage = Intent()
            broadcastMessage.action = "com.bribeza.service.RECHARGE_FAIL"
            LocalBroadcastUtils.getInstance(this).sendBroadcast(broadcastMessage)
        } else {
            val broadcastMessage = Intent()
            broadcastMessage.action = "com.bribeza.service.RECHARGE_NO_SUCCESS"
            if (e is ApiException) {
                // The error text is attached only for ApiException failures.
                broadcastMessage.putExtra("error", e.message)
            }
            LocalBroadcastUtils.getInstance(this).sendBroadcast(broadcastMessage)
        }
    }

    private fun validatePurchase(vo: PurchaseVO) {
        // The request runs on the IO scheduler and both callbacks run on the main scheduler.
        TextrApplication.instance.domain.rechargeWithGoogle(vo.sku, vo.orderId, vo.originalJson,
                vo.signature, vo.rechargeCallpin).subscribeOn(IoScheduler.scheduler()).observeOn(MainScheduler.scheduler()).subscribe({ onValidateSuccess(vo, this, it) }, { onValidateError(vo, this, it) })
    }

    companion object {

        /**
         * Broadcasts the result first, then removes the purchase from both the stored and the
         * in-memory pending list.
         */
        private fun onValidateSuccess(p: PurchaseVO, e: ValidatePurchaseService, it: GoogleRechargeVO) {
            val broadcastMessage = Intent()
            broadcastMessage.action = "com.bribeza.service.RECHARGE_SUCCESS"
            broadcastMessage.putExtra("token", p.purchaseToken)
            broadcastMessage.putExtra("result", it)
            LocalBroadcastUtils.getInstance(e).sendBroadcast(broadcastMessage)
            val list = TextrApplication.instance.cacheDaoManager.purchases
            list.remove(p)
            e.pendingPurchases.remove(p)
            TextrApplication.instance.cacheDaoManager.setPurchases(list)
        }

        private fun onValidateError(p: PurchaseVO, e: ValidatePurchaseService, it: Throwable) {
            // tryCount is raised before the retry decision, so the first failure waits 2^1 = 2
            // seconds.
            p.tryCount += 1
            if (it is ApiException) {
                // Code 200026 removes the purchase from the stored list with no broadcast and no
                // retry; the in-memory pending list is left as is.
                if (it.getReturnCode() == 200026) {
                    val list = TextrApplication.instance.cacheDaoManager.purchases
                    list.remove(p)
                    TextrApplication.instance.cacheDaoManager.setPurchases(list)
                } else {
                    e.scheduleRetry(it, p)
                }
            } else {
                e.scheduleRetry(it, p)
            }
        }

        /**
         * Re-sends the same purchase with its raised tryCount; the frame time is not used.
         */
        private fun retryPurchase(service: ValidatePurchaseService, vo: PurchaseVO, frameTimeNanos: Long) {
            service.validatePurchase(vo)
        }

        /**
         * 启动Service
         */
        fun startValidateService(c: Context, sku: String, orderId: String, originalJson: String,
                                 signature: String, purchaseToken: String, rechargeCallpin: String) {
            // The extra keys must match those read in onStartCommand.
            val bundle = Bundle()
            val intent = Intent(c, ValidatePurchaseService::class.java)
            bundle.putString("sku", sku)
            bundle.putString("orderId", orderId)
            bundle.putString("originalJson", originalJson)
            bundle.putString("signature", signature)
            bundle.putString("purchaseToken", purchaseToken)
            bundle.putString("rechargeCallpin", rechargeCallpin)
            intent.putExtras(bundle)
            // A running service receives each further start as another onStartCommand on the same
            // instance, sharing pendingPurchases.
            c.startService(intent)
        }

        fun resumePendingPurchases(c: Context) {
            val list = TextrApplication.instance.cacheDaoManager.purchases
            for (i in 0 until list.size) {
                val vo = list[i]
                // Only purchases made by the current callPin, or stored with no callPin, are
                // resumed; each restart is posted 400 ms later, so this must be called on a Looper
                // thread.
                if (vo.rechargeCallpin == TextrApplication.instance.userSessionManager.currentUser.callPin || StringUtils.isEmpty(vo.rechargeCallpin)) {
                    Choreographer.getInstance().postFrameCallbackDelayed({ restartValidateService(c, vo) }, 400)
                }
            }
        }

        private fun restartValidateService(c: Context, vo: PurchaseVO) {
            startValidateService(c, vo.sku, vo.orderId, vo.originalJson, vo.signature, vo.purchaseToken, vo.rechargeCallpin)
        }

        fun startValidateServices(activity: BaseActivity, sku: ArrayList<String>, orderId: String,
                                  originalJson: String, signature: String, purchaseToken: String, rechargeCallpin: String) {
            // One start per SKU, all sharing the same order id, JSON, signature and token.
            for (skuId in sku) {
                startValidateService(activity, skuId, orderId, originalJson, signature, purchaseToken, rechargeCallpin)
            }
        }
    }
}
