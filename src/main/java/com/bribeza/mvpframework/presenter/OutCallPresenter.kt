/*
 * Runs an outgoing call screen: it dials through CallRepository, listens on LocalBroadcastManager
 * for call-state, cancel and new-call intents, and passes the results to the CallView on the UI
 * thread. registerCallReceiver must be called before any broadcast can reach the presenter, and
 * finishCall unregisters the receiver again. elapsedMillis is the main shared state: it stays -1
 * until the call connects, then counts up in 1000 ms ticks, and finishCall uses it to choose
 * between a missed call and a logged duration. initCallSystem fills callRecord, which finishCall
 * later stamps and saves. Audio, DTMF and recording actions go to the application's callManager
 * and do nothing when it is null.
 */
package com.bribeza.mvpframework.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.PowerManager

import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.OutCallForegroundService
import com.bribeza.ui.activity.MainActivity
import com.bribeza.utils.PlaybackHandler
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.TaskExecutor
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils

import app.base.BasePresenter

import adapters.FinishCallback

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.concurrent.FutureTask

import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder2

import app.account.UserProfile

import app.permission.PermissionUtils

import app.message.UserSettingsPrefs

import org.greenrobot.eventbus.EventBus

import permissions.PermissionPrompter

import app.view.CallView

import app.repository.CallRepository

import app.exception.CallException
import app.exception.PermissionException

import event.CallLogEvent
import event.CallFinishedEvent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.log.Logger

class OutCallPresenter(
    activity: BaseActivity,
    private val callId: String,
    private val callNum: String,
    private val callerName: String,
    private val numberName: String,
    private val callTelCode: String,
    private val callerCountryCode: String,
    private val destNum: String,
    private val destTelCode: String,
    private val destCountryCode: String,
    private var autoAnswer: Boolean,
    private var personalCall: Boolean,
    private val callType: String,
    private val color: String,
    private val tagName: String,
    private val contactId: String,
) : BasePresenter<CallView>(activity) {

    /**
     * Source of the Observables for dialing, caller info, answer rates and cancel reports.
     */
    private val callRepository = CallRepository()
    /**
     * Filled by initCallSystem and saved by finishCall; if it stays null, no recent-call entry is
     * written.
     */
    private var callRecord: UserProfile? = null
    private var speakerOn = false
    private var muteEnabled = false
    /**
     * -1 means never connected. State 5 sets it to 0, and each tick adds 1000, so after three
     * ticks it holds 3000.
     */
    private var elapsedMillis: Long = -1

    /**
     * Makes sure state broadcasts are dispatched one at a time.
     */
    private val callLock = Any()
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * An empty string means no recording is running; observeRecordState toggles on this.
     */
    private var recordId = ""
    /**
     * Set only by the new-call dialog, and run as the last step of finishCall.
     */
    private var finishCallback: FinishCallback? = null

    /**
     * Handles every action in registerCallReceiver's filter. Screen on and screen off intents
     * reach it but match no branch.
     */
    private val callReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "com.bribeza.service.CALL_CHANGED" -> {
                    val app = TextrApplication.mApp
                    if (app.callManager != null) {
                        try {
                            synchronized(callLock) {
                                // A missing extras bundle throws here, and the catch below only
                                // logs it. A missing state key reads as 0, which finishes the
                                // screen.
                                val extras = intent.extras!!
                                dispatchCallState(extras.getInt("com.bribeza.service.CALL_CHANGED_STATE", 0))
                            }
                        } catch (error: Throwable) {
                            Logger.error("Not able to retrieve calls")
                        }
                    }
                }
                "com.bribeza.service.MessageService.voipCancelAction" -> {
                    // Finishes the screen whatever the call state, using the broadcast reason, or
                    // an empty string if the extra is absent.
                    val reason = intent.extras?.getString("_\$VOIP_CANCEL_KEY\$_", "") ?: ""
                    getView()?.finishWithMessage(reason)
                }
                "com.bribeza.service.MessageService.voipCancelAction.auto" -> {
                    // only cancels a call that has not been connected yet
                    if (elapsedMillis == -1L) {
                        val reason = intent.extras?.getString("_\$VOIP_CANCEL_KEY\$_", "") ?: ""
                        getView()?.finishWithMessage(reason)
                    }
                }
                "com.bribeza.service.CALL_NEW_CALL_IS_COMING" -> {
                    // The bundle is captured by the OK handler below, so it is passed whole to
                    // PlaybackHandler.onNewCall after this call ends.
                    val bundle = intent.extras!!
                    val callNum = bundle.getString("-CALL_NUM-", "")
                    val callerName = bundle.getString("-CALLER_NAME-", "")
                    val callTelCode = bundle.getString("-CALL_TEL_CODE-", "")
                    val destNum = bundle.getString("-DEST_NUM-", "")
                    val destTelNum = bundle.getString("-DEST_TEL_NUM-", "")
                    // Each of the two Observables emits exactly one string, so zip yields a single
                    // ZipVO pairing title and message.
                    val title = Observable.create { emitter: ObservableEmitter<String> ->
                        emitter.onNext("$callerName\\n(+$callTelCode) $callNum")
                    }
                    val content = Observable.create { emitter: ObservableEmitter<String> ->
                        val text = String.format(ResourceUtils.loadString(R.string.got_a_new_call_longClick_to_reject_call), destTelNum, destNum)
                        emitter.onNext(text + "\n" + ResourceUtils.loadString(R.string.alert_message_call_end))
                    }
                    // The source is registered with the activity under the key "newCallComing";
                    // the last argument is passed as true.
                    this@OutCallPresenter.activity.subscribeCompat("newCallComing", Observable.zip<String, String, ZipVO>(title, content) { message: String, tip: String ->
                        ZipVO().also { vo ->
                            vo.tag1 = message
                            vo.tag2 = tip
                        }
                    }, { vo: ZipVO ->
                        AlertDialogBuilder2(this@OutCallPresenter.activity)
                            .setTitle(vo.tag1)
                            .setMessage(vo.tag2)
                            .setPositiveButtonRes(R.string.button_ok) { dialog, _ ->
                                finishCallback = object : FinishCallback {
                                    // Assigned before hangUp so that finishCall, which calls it
                                    // last, can hand the new call on once this call has been torn
                                    // down.
                                    override fun onFinish() {
                                        PlaybackHandler.onNewCall(bundle)
                                    }
                                }
                                dialog?.dismiss()
                                hangUp()
                            }
                            .setNegativeButtonRes(R.string.cancel, { dialog, _ ->
                                dialog.dismiss()
                            }, true)
                            .show().show()
                    }, { error: Throwable -> Logger.logThrowable(error) }, true)
                }
            }
        }
    }

    /**
     * Broadcasts may arrive off the main thread, so the state is handled on the UI thread.
     */
    private fun dispatchCallState(state: Int) {
        activity.runOnUiThread { onCallStateChanged(state) }
    }

    /**
     * The view sees every state first. Then 5 starts the duration clock, 1 to 4 keep the CPU
     * awake, and 0 and 6 end the screen.
     */
    private fun onCallStateChanged(state: Int) {
        getView()?.onCallState(state)
        when (state) {
            // call connected: start counting the duration once
            5 -> synchronized(java.lang.Long.valueOf(elapsedMillis)) {
                // Repeated connected states are ignored once counting has started, so only one
                // tick chain runs.
                if (elapsedMillis >= 0) return
                elapsedMillis = 0L
                scheduleTick()
            }
            1 -> if (wakeLock != null) {
                val lock = wakeLock!!
                // The wake lock is taken only if it exists and is not already held, with a 600000
                // ms (ten-minute) timeout so it cannot be held forever.
                if (!lock.isHeld) wakeLock?.acquire(600000L)
            }
            2 -> if (wakeLock != null) {
                val lock = wakeLock!!
                if (!lock.isHeld) wakeLock?.acquire(600000L)
            }
            3 -> if (wakeLock != null) {
                val lock = wakeLock!!
                if (!lock.isHeld) wakeLock?.acquire(600000L)
            }
            4 -> if (wakeLock != null) {
                val lock = wakeLock!!
                if (!lock.isHeld) wakeLock?.acquire(600000L)
            }
            // States 0 and 6 close the screen with no message.
            0 -> getView()?.finishWithMessage("")
            6 -> getView()?.finishWithMessage("")
        }
    }

    /**
     * A self-rescheduling one-second timer. The chain stops on the first tick that finds the view
     * detached.
     */
    private fun scheduleTick() {
        TaskExecutor.instance.submitDelayed(DelayedRunnableTask {
            if (isViewAttached) {
                // The display update is posted to the UI thread, while the counter is incremented
                // on the executor thread.
                activity.runOnUiThread { updateDuration() }
                elapsedMillis += 1000
                scheduleTick()
            }
        }, 1000L)
    }

    private fun updateDuration() {
        getView()?.updateDuration(FormatUtils.formatClock(elapsedMillis))
    }

    /**
     * Loads answer-rate data for the destination. Errors go to the view's onError.
     */
    fun fetchAnswerRates() {
        if (!isViewAttached) return
        activity.subscribeDefault("answerRates", callRepository.getCallZip(destNum, destTelCode, autoAnswer), { vo: ZipVO ->
            getView()?.showAnswerRates(vo)
        }, { error: Throwable -> getView()?.onError(error) })
    }

    /**
     * Stops playback when the dial subscribes. A true result reports state 0 to the view, which
     * does not go through onCallStateChanged, so nothing finishes. A false result ends the screen.
     */
    fun placeCall() {
        activity.subscribeDefault("callAction", callRepository.dial(callNum, callTelCode, destNum, destTelCode, callerCountryCode, destCountryCode, callType, activity)
            .doOnSubscribe { PlaybackHandler.stop() }, { started: Boolean ->
            if (started) {
                getView()?.onCallState(0)
            } else {
                getView()?.finishWithMessage("")
            }
        }, { error: Throwable ->
            if (error !is PermissionException) {
                getView()?.finishWithMessage("")
            } else if (error is PermissionException) {
                // This branch is taken once the preference flag for BLUETOOTH_CONNECT has been set
                // (the other dialog sets it before asking) and PermissionUtils reports the
                // permission as always denied; the only recovery left is the system settings
                // screen.
                if (UserSettingsPrefs.hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && PermissionUtils.hasAlwaysDeniedPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                    AlertDialogBuilder(activity)
                        .setTitleRes(R.string.call_permission_should_enable_bluetooth)
                        .setMessageRes(R.string.call_permission_must_request_bluetooth_permission)
                        .setIcon(R.mipmap.ic_bluetooth_connect_blue_line)
                        .setLayout(R.layout.layout_line)
                        .also {
                            it?.setPadding(ResourceUtils.getPixelSize(R.dimen.px35),
                                ResourceUtils.getPixelSize(R.dimen.px35))
                                ?.setPositiveButtonRes(R.string.call_permission_cancel
                                ) { dialog: DialogInterface?, _: Int ->
                                    dialog?.dismiss()
                                    getView()?.finishWithMessage("")
                                }
                                ?.setNegativeButtonRes(R.string.call_permission_settings
                                ) { dialog: DialogInterface, _: Int ->
                                    dialog.dismiss()
                                    // The screen is finished right after opening settings, so
                                    // returning from settings does not redial.
                                    DeviceUtils.openPermissionSettings(activity)
                                    getView()?.finishWithMessage("")
                                }
                                ?.show()
                                ?.show()
                        }
                } else {
                    // This branch is taken when the permission may still be requested at runtime.
                    AlertDialogBuilder(activity)
                        .setTitleRes(R.string.call_permission_should_enable_bluetooth)
                        .setMessageRes(R.string.call_permission_donot_request_bluetooth_permission)
                        .setIcon(R.mipmap.ic_bluetooth_connect_blue_line)
                        .setLayout(R.layout.layout_line)
                        .also {
                            it?.setPadding(ResourceUtils.getPixelSize(R.dimen.px35),
                                ResourceUtils.getPixelSize(R.dimen.px35))
                                ?.setPositiveButtonRes(R.string.call_permission_cancel
                                ) { dialog: DialogInterface?, _: Int ->
                                    dialog?.dismiss()
                                    getView()?.finishWithMessage("")
                                }
                                ?.setNegativeButtonRes(R.string.call_permission_settings
                                ) { dialog: DialogInterface, _: Int ->
                                    dialog.dismiss()
                                    // The flag is recorded before the request, so a later
                                    // always-denied result takes the settings branch above.
                                    UserSettingsPrefs.grantPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                    // If the permission is granted, placeCall runs again from the
                                    // start; if it is denied, the original error is logged and the
                                    // screen closes.
                                    PermissionUtils.with(activity).runtime()
                                        .permission(Manifest.permission.BLUETOOTH_CONNECT)
                                        .onGranted { _: List<String?>? -> placeCall() }
                                        .onDenied { _: List<String?>? ->
                                            Logger.error("call fail because has not bt permission")
                                            Logger.logThrowable(error)
                                            getView()?.finishWithMessage("")
                                        }
                                        .start()
                                }
                                ?.show()
                                ?.show()
                        }
                }
            }
        })
    }

    /**
     * Sends the digit as DTMF text, so 7 is sent as "7". Nothing happens without a callManager.
     */
    fun clickNumber(digit: Int) {
        TextrApplication.mApp.callManager?.also {
            it.sendDtmf(digit.toString())
            Logger.info("click number: $digit")
        }
    }

    fun clickSign(sign: String) {
        TextrApplication.mApp.callManager?.also {
            it.sendDtmf(sign)
            Logger.info("click sign: $sign")
        }
    }

    /**
     * With a manager, only manager.hangUp() is called here. Without one, the view is finished
     * directly.
     */
    fun hangUp() {
        val manager = TextrApplication.mApp.callManager
        if (manager != null) {
            manager.hangUp()
        } else {
            getView()?.finishWithMessage("")
        }
    }

    fun startForegroundNotice(userName: String) {
        val serviceIntent = Intent(activity, OutCallForegroundService::class.java)
        serviceIntent.putExtra("user_name", userName)
        // API 26 and later need startForegroundService to start a foreground service from the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
    }

    fun getElapsedMillis(): Long {
        return elapsedMillis
    }

    fun getCallId(): String {
        return callId
    }

    fun getCallerName(): String {
        return callerName
    }

    fun getCallNum(): String {
        return callNum
    }

    fun getCallTelCode(): String {
        return callTelCode
    }

    fun getDestNum(): String {
        return destNum
    }

    fun getDestTelCode(): String {
        return destTelCode
    }

    fun isPersonalCall(): Boolean {
        return personalCall
    }

    @SuppressLint("InvalidWakeLockTag")
    fun initCallSystem() {
        if (!isViewAttached) return
        PermissionPrompter.instance.requestRecordAudioPermission(activity, {
            activity.subscribeDefault("initSystem", callRepository.getCallInfo(callNum, callTelCode, callerCountryCode)
                .doOnNext { record: UserProfile ->
                    if (!FormatUtils.isEmpty(getCallerName())) {
                        record.avatar = getCallerName() + "\n" + record.avatar
                        record.phone = getCallerName()
                    }
                    callRecord = record
                    var color: Int
                    try {
                        // Only the first segment before "||,||" is parsed. For "#00FF00||,||x"
                        // that gives "#00FF00". Input that cannot be parsed falls back to
                        // pure_red_color.
                        color = Color.parseColor(this@OutCallPresenter.color.split("||,||")[0])
                    } catch (exception: Exception) {
                        color = ResourceUtils.loadColor(R.color.pure_red_color)
                    }
                    record.iconRes = color
                    record.note = contactId
                    // The record keeps contactId, the full unsplit color string and tagName so
                    // finishCall saves them with the call.
                    record.remark = this@OutCallPresenter.color
                    record.extra = tagName
                }, { record: UserProfile ->
                    callRecord = record
                    getView()?.showCallerAvatar(record.avatar, record.iconRes)
                }, { error: Throwable ->
                if (error is CallException) {
                    getView()?.finishWithMessage("")
                }
            })
        }, { getView()?.finishWithMessage("") }) { initCallSystem() }
    }

    fun confirmCancel() {
        // Reports the cancel and ignores both the result and any error.
        activity.subscribeDefault("makeSureCancel", callRepository.reportCall(destNum, callNum, callId), {}, {})
    }

    /**
     * Flips the mute flag only when a callManager exists, and returns the current flag either way.
     */
    fun toggleMute(): Boolean {
        val app = TextrApplication.mApp
        if (app.callManager != null) {
            muteEnabled = !muteEnabled
            app.callManager?.setMicMuted(muteEnabled)
        }
        return muteEnabled
    }

    fun finishCall() {
        // A call that never connected is recorded as duration 0 and shows a missed-call
        // notification.
        if (elapsedMillis == -1L) {
            elapsedMillis = 0
            NotificationHelper.showMissedCall(callRecord?.phone ?: "", callNum, callTelCode)
        }
        val record = callRecord
        if (record != null) {
            // The record's balance holds the call length in milliseconds, counted in whole ticks.
            record.balance = elapsedMillis
            record.active = false
            record.updatedAt = System.currentTimeMillis()
            TextrApplication.mApp.recentManager.saveCall(record)
        }
        // A call that connected but ended before its first tick also has 0 here, so it posts
        // CallLogEvent(0) as well.
        if (elapsedMillis == 0L) {
            EventBus.getDefault().post(CallLogEvent(0))
        }
        EventBus.getDefault().post(CallFinishedEvent(true))
        try {
            // Unregistering is wrapped so any failure here is logged and teardown still continues.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(callReceiver)
        } catch (throwable: Throwable) {
            Logger.logThrowable(throwable)
        }
        PlaybackHandler.stop()
        TextrApplication.mApp.callManager?.resetResources()
        // MainActivity is launched only if it is not already the base of the task, so the user
        // lands back there.
        if (!DeviceUtils.isActivityBaseOfTask(MainActivity::class.java)) {
            MainActivity.launch(activity, null)
        }
        finishCallback?.onFinish()
    }

    /**
     * Despite the name, each call toggles recording: if recordId is empty, recording starts and
     * its id is stored; otherwise the id is cleared and recording stops. It then emits whether an
     * id is now held.
     */
    fun observeRecordState() {
        if (!isViewAttached) return
        activity.subscribeDefault("appInCallRecordEvent",
            Observable.create { emitter: ObservableEmitter<Boolean> ->
                if (FormatUtils.isEmpty(recordId)) {
                    if (TextrApplication.mApp.callManager != null) {
                        recordId = TextrApplication.mApp.callManager!!.startRecording(destTelCode, destNum, callTelCode, callNum,
                            true, callerName, color, tagName, numberName, contactId)
                    }
                } else {
                    if (TextrApplication.mApp.callManager != null) {
                        recordId = ""
                        TextrApplication.mApp.callManager?.stopRecording()
                    }
                }
                emitter.onNext(!FormatUtils.isEmpty(recordId))
            },
            { play: Boolean -> getView()?.setRecordingState(play) }
        , { error: Throwable -> LogUtils.w(error) })
    }

    fun registerCallReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.bribeza.service.CALL_CHANGED")
        intentFilter.addAction("com.bribeza.service.MessageService.voipCancelAction")
        intentFilter.addAction("com.bribeza.service.MessageService.voipCancelAction.auto")
        intentFilter.addAction("com.bribeza.service.CALL_NEW_CALL_IS_COMING")
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // Screen on and off actions are registered here but are not handled in onReceive.
        LocalBroadcastManager.getInstance(activity).registerReceiver(callReceiver, intentFilter)
    }

    /**
     * Flips the speaker flag only when a callManager exists, and returns the current flag either
     * way.
     */
    fun toggleSpeaker(): Boolean {
        val app = TextrApplication.mApp
        if (app.callManager != null) {
            speakerOn = !speakerOn
            app.callManager?.setSpeakerOn(speakerOn)
        }
        return speakerOn
    }

    fun stopForegroundService() {
        activity.stopService(Intent(activity, OutCallForegroundService::class.java))
    }

}

/**
 * Wraps a Runnable as a FutureTask with a null result so scheduleTick can hand it to
 * TaskExecutor.submitDelayed.
 */
internal class DelayedRunnableTask(runnable: Runnable) : FutureTask<Unit>(runnable, null)
