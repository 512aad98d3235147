/*
 * Bound Android service that exposes SIP call control through a binder stub, passing each
 * operation to a SipCallManager. onCreate builds the manager. onBind then calls loadNativeLibrary
 * and returns the stub. Clients then use the stub methods, such as makeCall, holdOn,
 * startRecording and hangUp. Only startRecording adds its own step, logging the file path it gets
 * back.
 */
package com.bribeza.service.sip

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.api.CallManager as ICallService
import app.log.Logger
import app.sip.SipCallManager

class PjSua2Service : Service() {

    /**
     * Each binder method forwards to callManager through a safe call. While it is null, calls do
     * nothing, makeCall returns 0, holdOn returns false and startRecording returns null.
     */
    private val sipBinder = object : ICallService.Stub() {

        override fun hangUp() {
            callManager?.hangUp()
        }

        override fun resetResources() {
            callManager?.resetResources()
        }

        override fun setMicMuted(muted: Boolean) {
            callManager?.setMicMuted(muted)
        }

        override fun stopRecording() {
            callManager?.stopRecording()
        }

        override fun makeCall(callee: String): Int {
            return callManager?.makeCall(callee) ?: 0
        }

        override fun sendDtmf(signal: String) {
            callManager?.sendDtmf(signal)
        }

        override fun holdOn(): Boolean {
            return callManager?.holdOn() ?: false
        }

        // All ten arguments go to the manager unchanged; the logged and returned path is null when
        // callManager is null or when the manager returns null.
        override fun startRecording(fromTel: String, fromNum: String, toTel: String, toNum: String, incoming: Boolean, callerName: String, tagColor: String, tagName: String, myName: String, contactId: String): String? {
            val filePath = callManager?.startRecording(fromTel, fromNum, toTel, toNum, incoming, callerName, tagColor, tagName, myName, contactId)
            Logger.log("final record name: $filePath")
            return filePath
        }

        override fun setSpeakerOn(speakerOn: Boolean) {
            callManager?.setSpeakerOn(speakerOn)
        }
    }

    /**
     * Set in onCreate and not cleared anywhere in this class, so a client bound after onCreate
     * always reaches a live manager.
     */
    private var callManager: SipCallManager? = null

    override fun onCreate() {
        super.onCreate()
        Logger.log("Sip PjSua2 created")
        callManager = SipCallManager()
    }

    /**
     * loadNativeLibrary runs each time onBind is called, and the same stub instance is handed to
     * every client.
     */
    override fun onBind(intent: Intent?): IBinder {
        callManager?.loadNativeLibrary()
        return sipBinder
    }

    companion object

}
