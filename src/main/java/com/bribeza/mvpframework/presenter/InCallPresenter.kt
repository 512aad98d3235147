/*
 * Runs an in-call screen. It places an outgoing call through mediaManager once record-audio
 * permission is granted, then turns call-state broadcasts into view updates, a one-second clock or
 * closing the screen. The constructor registers a local receiver and goBack unregisters it, saves
 * the call with its duration and runs any pending finish listener. callAnswered, elapsedMillis and
 * callInfo are shared by the receiver, the timer and the user actions. finishCall does nothing
 * until callAnswered is set, and goBack saves only when startCall has filled callInfo.
 */
package com.bribeza.mvpframework.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import adapters.FinishCallback as FinishListener
import app.account.UserProfile
import app.base.BasePresenter
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder2
import app.repository.CallHelper
import app.view.ZipView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.QRatesVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.InCallForegroundService
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.PlaybackHandler
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.log.Logger
import event.CallStateEvent
import app.permission.PermissionUtils
import org.greenrobot.eventbus.EventBus
import permissions.PermissionPrompter
import java.util.concurrent.FutureTask
import app.exception.PermissionException

/**
 * sourceNumber is expected to begin with sourceTelCode, because the caller-id and recording code
 * both cut that many leading characters off it.
 */
class InCallPresenter : BasePresenter<ZipView> {
    private val sourceNumber: String
    private val sourceTelCode: String
    /**
     * Set only when the user accepts switching to an incoming call; goBack runs it last, which
     * hands the saved incoming-call bundle to PlaybackHandler.
     */
    private var finishListener: FinishListener? = null
    private val lock = Any()
    /**
     * Set by states 1 to 5 or by a true callNumber result; until then finishCall ignores hang-up
     * requests.
     */
    private var callAnswered = false
    private var speakerOn = false
    private var muted = false
    private val recordService = CallHelper()
    /**
     * Empty means no recording is running, and recordCall decides between starting and stopping
     * from this value alone.
     */
    private var recordId = ""

    private var callInfo: UserProfile? = null
    /**
     * -1 means the clock has not started; state 5 sets it to 0 and each tick adds 1000. Example:
     * the first tick shows 0 and leaves 1000, the second shows 1000 and leaves 2000.
     */
    private var elapsedMillis = -1L

    /**
     * Only the two custom actions do anything here; screen on and off pass through the filter but
     * match no branch.
     */
    private val callReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action!!) {
                "com.bribeza.service.CALL_CHANGED" -> if (TextrApplication.app.mediaManager != null) {
                    try {
                        synchronized(lock) {
                            val extras = intent.extras
                            // A missing extras bundle throws inside the try and is only logged; a
                            // missing state key defaults to 0, which closes the screen.
                            postCallState(extras!!.getInt("com.bribeza.service.CALL_CHANGED_STATE", 0))
                        }
                    } catch (e: Throwable) {
                        Logger.logWarning("Not able to retrieve calls")
                    }
                }
                "com.bribeza.service.CALL_NEW_CALL_IS_COMING" -> {
                    val extras = intent.extras
                    // Missing values default to empty strings, so both dialog lines still build.
                    val callNum = extras!!.getString("-CALL_NUM-", "")
                    val callName = extras.getString("-CALLER_NAME-", "")
                    val callTelCode = extras.getString("-CALL_TEL_CODE-", "")
                    val destNum = extras.getString("-DEST_NUM-", "")
                    val destTelNum = extras.getString("-DEST_TEL_NUM-", "")
                    // Zips the caller line, for example "Name\n(+1) 5550100", with the destination
                    // and speaker-reminder text into one ZipVO for the dialog's title and message.
                    val source = Observable.zip<String, String, ZipVO>(
                        Observable.create { emitter -> emitter.onNext("$callName\n(+$callTelCode) $callNum") },
                        Observable.create { emitter ->
                            val format = String.format(ResourceUtils.loadString(R.string.zho_over_global_title), destTelNum, destNum)
                            emitter.onNext(format + "\n" + ResourceUtils.loadString(R.string.zho_reminder_speaker_message))
                        }, { s, s2 ->
                            val zipVO = ZipVO()
                            zipVO.tag1 = s
                            zipVO.tag2 = s2
                            zipVO
                        })
                    activity.subscribeCompat("newCallComing", source, {
                        AlertDialogBuilder2(activity)
                                .setTitle(it.tag1)
                                .setMessage(it.tag2)
                                .setPositiveButtonRes(R.string.zho_go_to_settings_positive) { dialog, _ ->
                                    finishListener = object : FinishListener {
                                        override fun onFinish() {
                                            PlaybackHandler.sendBundle(extras)
                                        }
                                    }
                                    dialog.dismiss()
                                    finishCall()
                                }
                                .setNegativeButtonRes(R.string.zho_cancel_negative, { dialog, _ ->
                                    dialog.dismiss()
                                }, true).show().show()
                    }, {
                        Logger.logError(it)
                    }, true)
                }
            }
        }
    }


    /**
     * The receiver is unregistered only in goBack.
     */
    constructor(activity: BaseActivity, sourceNumber: String, sourceTelCode: String) : super(activity) {
        this.sourceNumber = sourceNumber
        this.sourceTelCode = sourceTelCode
        val filter = IntentFilter()
        filter.addAction("com.bribeza.service.CALL_CHANGED")
        filter.addAction("com.bribeza.service.CALL_NEW_CALL_IS_COMING")
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        LocalBroadcastManager.getInstance(activity).registerReceiver(callReceiver, filter)
    }


    /**
     * Each tick reschedules itself one second later while the view is attached. Once the view
     * detaches the chain stops, and state 5 does not restart it because elapsedMillis stays
     * non-negative.
     */
    private fun startTimer() {
        TaskExecutor.instance.submitDelayed(CallRunnableTask(Runnable {
            if (isViewAttached) {
                activity.runOnUiThread { view?.showFileName(FormatUtils.formatClock(elapsedMillis)) }
                elapsedMillis += 1000
                startTimer()
            }
        }), 1000)
    }


    /**
     * The raw state always reaches showCount first, then the when decides whether to close, mark
     * the call answered or start the clock.
     */
    private fun postCallState(callState: Int) {
        activity.runOnUiThread {
            view?.showCount(callState)
            // states 0 and 6 end the call, 1 to 4 are in progress, 5 starts the call timer
            when (callState) {
                0, 6 -> {
                    view?.finishView()
                }
                1, 2, 3, 4 -> {
                    callAnswered = true
                }
                5 -> {
                    callAnswered = true
                    synchronized(java.lang.Long.valueOf(elapsedMillis)) {
                        // A non-negative value means the clock already runs, so a repeated state 5
                        // does not start a second tick chain.
                        if (elapsedMillis >= 0) {
                            return@runOnUiThread
                        }
                        elapsedMillis = 0
                        startTimer()
                    }
                }
            }
        }
    }

    /**
     * Digits are sent as their decimal text, for example 7 becomes "7"; nothing is sent without a
     * mediaManager.
     */
    fun clickNumber(number: Int) {
        val man = TextrApplication.app.mediaManager
        man?.let {
            it.sendDtmf(number.toString())
            Logger.logInfo("click number: $number")
        }
    }

    fun clickSign(s: String) {
        val man = TextrApplication.app.mediaManager
        man?.let {
            it.sendDtmf(s)
            Logger.logInfo("click sign: $s")
        }
    }

    /**
     * Before the call is answered the request is dropped. Without a mediaManager the view closes
     * here; otherwise only hangUp is called and this method does not close the view.
     */
    fun finishCall() {
        if (!callAnswered) {
            return
        }
        val man = TextrApplication.app.mediaManager
        if (man != null) {
            man.hangUp()
        } else {
            view?.finishView()
        }
    }

    fun startCallService(userName: String) {
        val startIntent = Intent(activity, InCallForegroundService::class.java)
        startIntent.putExtra("user_name", userName)
        // From Android O a service started from the app must go through startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity.startForegroundService(startIntent)
        } else {
            activity.startService(startIntent)
        }
    }

    /**
     * When the anonymous setting is on, the title becomes empty. Otherwise the tel code is cut off
     * the full number, so code "1" with number "15550100" gives "(+1)5550100".
     */
    fun loadCallerId() {
        activity.subscribeCompat("getCallerId", Observable.create<String> {
            //隐藏callerId
            if (UserSettingsPrefs.getUserSettingsInfo().SET_ANONYMOUS) {
                it.onNext("")
                it.onComplete()
            } else {
                val prefix = sourceTelCode
                val num = sourceNumber.substring(sourceTelCode.length)
                it.onNext("(+$prefix)$num")
            }
        }, {
            view?.showTitle(it)
        }, {
            view?.onError(it)
            view?.showTitle("")
        }, true)
    }

    fun loadRateNotice(q: QRatesVO) {
        // Skipped once the view has detached; the resulting tags go to showZip.
        if (!isViewAttached) {
            return
        }
        activity.subscribeCompat("getRateNotice", recordService.getRateTags(q), {
            view?.showZip(it)
        }, {
            Logger.logError(it)
        }, true)
    }

    fun toggleHold(): Boolean {
        // Returns false when there is no mediaManager, otherwise whatever holdOn reports.
        return TextrApplication.app.mediaManager?.holdOn() ?: false
    }

    @SuppressLint("InvalidWakeLockTag")
    fun startCall(q: QRatesVO) {
        if (!isViewAttached) {
            return
        }
        view?.showCount(0)

        PermissionPrompter.instance.requestRecordAudioPermission(activity, {
            val flat = recordService.getNumberInfo(q.telCode, q.destNum).observeOn(AndroidSchedulers.mainThread())
                    .map {
                        callInfo = it
                        // A non-empty destName is put in front: avatar becomes destName, a line
                        // break, then the old avatar, and phone is replaced by destName.
                        if (!FormatUtils.isEmpty(q.destName)) {
                            it.avatar = q.destName + "\n" + it.avatar
                            it.phone = q.destName
                        }
                        callInfo?.let { info ->
                            info.iconRes = try {
                                // tagColor may hold several entries joined by "||,||", and only
                                // the first is parsed. Any parse failure falls back to
                                // colorPrimary; for example "#FF0000||,||#00FF00" gives red.
                                Color.parseColor(q.tagColor.split("||,||")[0])
                            } catch (e: Exception) {
                                ResourceUtils.loadColor(R.color.colorPrimary)
                            }
                        }
                        callInfo?.let { info ->
                            info.note = q.contactId
                        }
                        callInfo?.let { info ->
                            info.remark = q.tagColor
                        }
                        callInfo?.let { info ->
                            info.extra = q.tagName
                        }
                        view?.showProgressText(it.avatar, it.iconRes)
                        // The mapped value is discarded; it only lets the chain continue into
                        // callNumber.
                        Any()
                    }
                    .observeOn(Schedulers.io())
                    .flatMap { recordService.callNumber(q.telCode, q.destNum, sourceNumber, q.tariffId, activity) }
            activity.subscribeDefault("callNumber", flat, {
                // A false result leaves callAnswered unchanged, and the rate notice and caller id
                // load either way.
                if (it) {
                    callAnswered = true
                }
                loadRateNotice(q)
                loadCallerId()
            },
                    {
                        // Errors other than PermissionException close the screen. For a permission
                        // error, the dialog depends on whether BLUETOOTH_CONNECT was already
                        // recorded as requested and is also granted.
                        if (it !is PermissionException) {
                            Logger.logError(it)
                            view?.finishView()
                        } else if (it is PermissionException) {
                            // In this branch the dialog offers only going back or opening system
                            // settings, and both buttons close the screen.
                            if (UserSettingsPrefs.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                    && PermissionUtils.isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                                AlertDialogBuilder(activity)
                                        .setTitleRes(R.string.zho_permission_denied_title)
                                        .setMessageRes(R.string.zho_detect_permission_message)
                                        .setLayout(R.layout.dialog_base_alert)
                                        .setIcon(R.mipmap.ic_bluetooth_nearby_devices)
                                        .setIconSize(ResourceUtils.getPixelSize(R.dimen.size_permission_img), ResourceUtils.getPixelSize(R.dimen.size_permission_img))
                                        .setPositiveButtonRes(R.string.zho_back_negative) { dialog, which ->
                                            dialog?.dismiss()
                                            view?.finishView()
                                        }
                                        .setNegativeButtonRes(R.string.zho_open_settings_positive) { dialog, which ->
                                            dialog.dismiss()
                                            DeviceUtils.openPermissionSettings(activity)
                                            view?.finishView()
                                        }
                                        .show().show()
                            } else {
                                AlertDialogBuilder(activity)
                                        .setTitleRes(R.string.zho_permission_denied_title)
                                        .setMessageRes(R.string.zho_bt_connect_permission_message)
                                        .setLayout(R.layout.dialog_base_alert)
                                        .setIcon(R.mipmap.ic_bluetooth_nearby_devices)
                                        .setIconSize(ResourceUtils.getPixelSize(R.dimen.size_permission_img), ResourceUtils.getPixelSize(R.dimen.size_permission_img))
                                        .setPositiveButtonRes(R.string.zho_back_negative) { dialog, which ->
                                            dialog?.dismiss()
                                            view?.finishView()
                                        }
                                        .setNegativeButtonRes(R.string.zho_open_settings_positive) { dialog, which ->
                                            dialog.dismiss()
                                            // The request is recorded before asking, so a later
                                            // permission failure takes the settings-only branch
                                            // once the permission is granted.
                                            UserSettingsPrefs.grantPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                            PermissionUtils.permission(activity)
                                                    .builder()
                                                    .addPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                                    .onGranted {
                                                        // Granting restarts the whole setup, including the
                                                        // record-audio check.
                                                        startCall(q)
                                                    }
                                                    .onDenied { _ ->
                                                        Logger.logWarning("call fail because has not bt permission")
                                                        Logger.logError(it)
                                                        view?.finishView()
                                                    }
                                                    .start()
                                        }
                                        .show().show()
                            }

                        }
                    })
        }, {
            view?.finishView()
        }) {
            startCall(q)
        }
    }


    fun toggleMute(): Boolean {
        val manager = TextrApplication.app.mediaManager
        if (manager != null) {
            // Without a mediaManager the flag is left alone, and its current value is returned.
            muted = !muted
            manager.setMicMuted(muted)
        }
        return muted
    }


    fun goBack() {
        Logger.logDebug("InCall goBack !!!")
        if (callInfo != null) {
            // A clock that never started counts as 0. A call of at least 60000 ms updates the last
            // call time, and the duration is stored in balance before saving.
            if (elapsedMillis == -1L) {
                elapsedMillis = 0
            }
            if (elapsedMillis >= 60 * 1000) {
                DeviceUtils.setLastCallTime(System.currentTimeMillis())
            }
            callInfo?.let { info -> info.balance = elapsedMillis }
            callInfo?.let { info -> info.active = true }
            callInfo?.let { info -> info.updatedAt = System.currentTimeMillis() }
            TextrApplication.app.recentManager.saveCall(callInfo!!)
        }
        // Posted whether or not a call was saved.
        EventBus.getDefault().post(CallStateEvent(true))
        try {
            // A failure here is only logged, so resource reset and the finish listener still run.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(callReceiver)
        } catch (e: Throwable) {
            Logger.logVerbose(e.message)
        }
        val man = TextrApplication.app.mediaManager
        man?.resetResources()
        // Runs after resources are reset, so a pending incoming-call bundle is handed over last.
        finishListener?.onFinish()
    }


    /**
     * Toggles recording: an empty recordId starts a recording and stores the returned id,
     * otherwise the id is cleared and recording stops. The emitted boolean tells whether a
     * recording is now running.
     */
    fun recordCall(qRatesVO: QRatesVO) {
        if (!isViewAttached) return
        val destNum = qRatesVO.destNum
        val telCode = qRatesVO.telCode
        val tagColor = qRatesVO.tagColor
        val tagName = qRatesVO.tagName
        val name = qRatesVO.myName
        val contactId = qRatesVO.contactId
        LogUtils.w(qRatesVO)
        activity.subscribeDefault("recordEvent", Observable.create<Boolean> {
            if (FormatUtils.isEmpty(recordId)) {
                val man = TextrApplication.app.mediaManager
                if (man != null) {
                    // Uses the same prefix cut as loadCallerId; callInfo's phone is null if
                    // startCall has not filled callInfo yet.
                    val sourceTelNum = sourceNumber.substring(sourceTelCode.length)
                    recordId = man.startRecording(sourceTelCode, sourceTelNum, telCode, destNum, false, callInfo?.phone, tagColor, tagName, name, contactId)
                }

            } else {
                val man = TextrApplication.app.mediaManager
                if (man != null) {
                    recordId = ""
                    man.stopRecording()
                }
            }
            it.onNext(!FormatUtils.isEmpty(recordId))
        }, {
            view?.setLoadingState(it)
        }, {
            LogUtils.w(it)
        })
    }

    fun toggleSpeaker(): Boolean {
        val manager = TextrApplication.app.mediaManager
        if (manager != null) {
            // Works like toggleMute: the flag changes only when a mediaManager exists.
            speakerOn = !speakerOn
            manager.setSpeakerOn(speakerOn)
        }
        return speakerOn
    }


    fun stopCallService() {
        val startIntent = Intent(activity, InCallForegroundService::class.java)
        activity.stopService(startIntent)
    }


    /**
     * Wraps a timer tick for TaskExecutor; the future's result is always null because only the
     * runnable's side effects matter.
     */
    internal class CallRunnableTask(runnable: Runnable) : FutureTask<Unit>(runnable, null)


}
