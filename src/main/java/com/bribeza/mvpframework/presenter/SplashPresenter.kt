/*
 * Runs the splash screen by loading device system info, then starting a main-looper countdown of
 * one-second steps that ends in goToNextPage, whether that load succeeds or fails. goToNextPage
 * reads the login state and makes sure a unique device ID is stored. It then opens the main screen
 * when logged in, or the login notice otherwise, forwarding the launching intent's extras and
 * finishing the splash activity. checkRecordPermission separately asks the view to request or
 * explain the notification and phone-state permissions.
 */
package com.bribeza.mvpframework.presenter

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.base.BasePresenter
import app.message.SystemInfoPrefs
import app.repository.DeviceInfoProvider
import app.view.PermissionView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.UserSystemInfo
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.permission.PermissionUtils
import java.util.UUID

/**
 * 启动页
 *
 */

class SplashPresenter : BasePresenter<PermissionView> {

    private val model: DeviceInfoProvider = DeviceInfoProvider()
    private val delaySeconds: Long = 3
    private val messageWhat: Int = 136
    // 通知权限，读取手机状态权限
    private val permissions: Array<String> =
        arrayOf(
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_PHONE_STATE
        )

    /**
     * Each countdown message carries its step in arg1, and below delaySeconds it re-sends itself
     * with arg1 + 1 after 1000 ms. Starting from 0, messages 1, 2 and 3 arrive about one second
     * apart, and the one with 3 calls goToNextPage, roughly three seconds in total.
     */
    private val handler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtils.w(msg)
            // Messages with any other what value are logged and otherwise ignored.
            if (msg.what == messageWhat) {
                val count = msg.arg1
                LogUtils.d(count)
                if (count < delaySeconds) {
                    val sendMessage = Message()
                    sendMessage.what = messageWhat
                    sendMessage.arg1 = count + 1

                    handler.sendMessageDelayed(sendMessage, 1000)
                } else {
                    // 跳转到下一个页面
                    goToNextPage()
                }
            }
        }
    }

    constructor(activity: BaseActivity) : super(activity)

    private fun goToNextPage() {
        LogUtils.d("goToNextPage")
        // 查看是否有用户
        val observable =
            Observable.create { emitter: ObservableEmitter<Boolean> -> emitter.onNext(TextrApplication.getInstance().userSessionManager.isLoggedIn) }
                .map { b: Boolean ->
                    // 初始化系统信息，设备唯一ID
                    val systemInfo = SystemInfoPrefs.getSystemInfo()
                    LogUtils.w(systemInfo)
                    // A random UUID is generated and saved only when no ID is stored, so later
                    // launches keep the same ID.
                    if (StringUtils.isEmpty(systemInfo.UNIQUE_DEVICE_ID)) {
                        val s = UUID.randomUUID().toString()
                        systemInfo.UNIQUE_DEVICE_ID = s
                        SystemInfoPrefs.saveSystemInfo(systemInfo)
                    }
                    b
                }
        activity.subscribeDefault("goToNextPage", observable, ::onNextPageDecided, ::onNextPageError)
    }

    private fun onNextPageDecided(b: Boolean) {
        LogUtils.w(b)
        // 跳转到下一个页面
        if (b) {
            MainActivity.launch(this.activity, this.activity.intent.extras)
            this.activity.finish()
        } else {
            LoginNoticeActivity.start(this.activity, this.activity.intent.extras)
            this.activity.finish()
        }
    }

    private fun onNextPageError(t: Throwable) {
        view?.onError(t)
    }

    fun checkRecordPermission() {
        // Only permissions[0], the notification permission, decides the branch. When it is granted
        // the view is told to request permissions; otherwise the view receives the whole array.
        if (PermissionUtils.isPermissionGranted(this.activity, permissions[0])) {
            // 有通知权限
            LogUtils.d("获取录音权限")
            view?.requestPermissions()
        } else {
            // 没有通知权限
            LogUtils.d("没有录音权限")
            view?.showPermissions(permissions)
        }
    }

    fun initSystemInfo() {
        val o = model.getUserSystemInfo()
        activity.subscribeDefault("initSystemInfo", o, ::onSystemInfoLoaded, ::onSystemInfoError)
    }

    private fun onSystemInfoLoaded(vo: UserSystemInfo) {
        LogUtils.d("initSystemInfo")
        LogUtils.w(vo)
        startCountdown()
    }

    /**
     * A system-info failure is only logged, and the countdown starts anyway so the splash still
     * moves on.
     */
    private fun onSystemInfoError(t: Throwable) {
        LogUtils.w(t)
        startCountdown()
    }

    private fun startCountdown() {
        // 通过发送 handler 消息实现的
        val sendMessage = Message()
        sendMessage.what = messageWhat
        sendMessage.arg1 = 0
        handler.sendMessage(sendMessage)
    }

}
