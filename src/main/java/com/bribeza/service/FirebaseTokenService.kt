/*
 * Uploads a pushed token to the backend while the user is logged in. The service registers
 * updateTokenReceiver with LocalBroadcastManager in onCreate and removes it in onDestroy. The
 * receiver pulls the token out of the intent extras and calls uploadToken. uploadToken reads the
 * login state once, calls domain.verifyTokens on an io scheduler, and logs the outcome.
 */
package com.bribeza.service

import app.log.Logger
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.google.firebase.iid.FirebaseInstanceIdService
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils as StringUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource

class FirebaseTokenService : FirebaseInstanceIdService() {

    override fun onCreate() {
        super.onCreate()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.bribeza.service.FirebaseTokenService.updateTokenAction")
        // The receiver is registered through LocalBroadcastManager, so it only sees broadcasts sent
        // through that same utility.
        LocalBroadcastManager.getInstance(TextrApplication.app).registerReceiver(updateTokenReceiver, intentFilter)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(TextrApplication.app).unregisterReceiver(updateTokenReceiver)
        super.onDestroy()
    }

    /**
     * Initialised when the service is constructed, so it already exists when onCreate registers
     * it.
     */
    private val updateTokenReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.bribeza.service.FirebaseTokenService.updateTokenAction") {
                var token: String? = null
                val bundle: Bundle? = intent?.getExtras()
                if (bundle != null) {
                    // A bundle without the key yields "", which the emptiness check below rejects
                    // just like a missing bundle.
                    token = bundle.getString("token", "")
                }
                if (StringUtils.isEmpty(token)) {
                    return
                }
                uploadToken(token!!)
            }
        }
    }

    private fun emitToken(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(TextrApplication.app.userSessionManager.isLoggedIn)
    }

    /**
     * Throwing here turns a logged-out state into an error signal, which uploadToken routes to
     * logError instead of calling verifyTokens.
     */
    private fun registerToken(token: String, registered: Boolean): ObservableSource<VerificationVO> {
        if (!registered) {
            throw IllegalStateException("not register")
        }
        return TextrApplication.app.domain.verifyTokens(token, "", "")
    }

    private fun logNewToken(token: String, vo: VerificationVO) {
        Logger.info("onNewToken: registered")
    }

    private fun logError(e: Throwable) {
        Logger.error(e)
    }

    fun uploadToken(token: String) {
        Logger.debug("fire base new token received")
        // Emits isLoggedIn once, and flatMap swaps it for the verifyTokens result. subscribeOn
        // moves both the login read and the request off the calling thread. Example: when logged
        // out, registerToken throws IllegalStateException and only logError runs.
        Observable.create<Boolean> {
            emitToken(it)
        }.flatMap {
            registerToken(token, it)
        }.subscribeOn(Schedulers.io())
            .subscribe(
                { logNewToken(token, it) },
                { logError(it) }
            )
    }
}
