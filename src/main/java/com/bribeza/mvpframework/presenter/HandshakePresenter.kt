/*
 * Runs the startup handshake for the main screen and the work that follows it. handShake asks
 * HandshakeRepository for configuration. On success it may open onboarding or a rating prompt. On
 * failure it sorts the error by type into a logout, an upgrade dialog, a notice or a RefreshEvent.
 * Whether the handshake succeeds or fails, updateBaseInfo then checks verification and calls
 * combineTokens, which collects three push tokens, registers each non-empty one and packs them
 * into a ZipVO. loadNumberList and loadTagList are separate requests that use the same
 * subscribeDefault pattern: a tag, a source, a success handler and an error handler.
 */
package com.bribeza.mvpframework.presenter

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder as ConfirmDialogBuilder
import listener.PermissionListener
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.iid.FirebaseInstanceId
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.VerificationVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.OnBoardingActivity
import com.bribeza.ui.activity.RechargeActivity
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.NetworkStateHelper as NetworkUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.customPopupWindowBuilder.strategy.FreeTrialTipStrategy
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback
import download.DownloadTask
import app.download.HashUtils
import app.download.TaskStatus
import app.event.RefreshEvent
import event.SessionEvent
import exception.ApiException
import app.exception.ForceLogoutException
import exception.NoticeException as NewMessageException
import app.exception.UpgradeRequiredException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import listener.DownloadListener
import app.log.Logger
import app.base.BasePresenter
import app.network.RetryWithDelay
import permissions.BackgroundPermissionChecker
import permissions.PermissionRequest
import dialogs.CustomPopupWindow
import app.message.UserSettingsPrefs
import app.repository.HandshakeRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import app.view.MainView
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * Each presenter holds its own HandshakeRepository. Every request goes through
 * activity.subscribeDefault, and view is read with ?. each time, so a detached view turns the UI
 * calls into no-ops.
 */
class HandshakePresenter(activity: BaseActivity) : BasePresenter<MainView>(activity) {
    private val api: HandshakeRepository = HandshakeRepository()

    fun loadNumberList() {
        // The success handler and the error handler both hide this loading indicator, so it clears
        // whatever the outcome.
        view?.apply { showLoading() }
        activity.subscribeDefault("getNumberListByAccount",
                TextrApplication.app.domain.getAccountPhones(), {
            view?.apply { hideLoading() }
            if (!it.numberList.isNullOrEmpty() && NetworkUtils.isConnected()) {
                // The prompt needs four things at once: the account has numbers, the network is
                // connected, background permission is not granted, and Android is below 10 (Q). On
                // Q and later this path never asks.
                if (!BackgroundPermissionChecker.isGranted(activity) && it.numberList.size > 0
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Each outcome only logs, so nothing else here depends on the user's answer.
                    PermissionRequest().request(activity, object : PermissionListener {
                        override fun onGranted() {
                            LogUtils.d("onGranted")
                        }

                        override fun onDenied() {
                            LogUtils.d("onDenied")
                        }

                        override fun cancel() {
                            LogUtils.d("cancel")
                        }
                    })
                }
            }
        }, {
            view?.apply { hideLoading() }
        }, 11110)
    }

    fun loadTagList() {
        activity.subscribeDefault("getTagList",
                TextrApplication.app.domain.getTagList(), {
            LogUtils.w(it)
            // Only a successful response reaches the cache. Failures are only logged, and saveTags
            // is not called.
            TextrApplication.app.cacheDaoManager.saveTags(it.list)
        }, {
            LogUtils.e(it)
        })
    }

    fun handShake() {
        // Without an attached view the handshake is skipped completely, so updateBaseInfo does not
        // run either.
        if (!isViewAttached()) return
        view?.apply { showLoading() }

        // observeOn puts the handlers and doFinally on the main thread, which the dialogs and
        // activity launches below need. doFinally fires after the handlers have received the
        // terminal signal.
        activity.subscribeDefault("handShakingGetConfig",
                api.handshake()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // 使用doFinally不用判断验证成功或者失败都执行一次操作
                            updateBaseInfo()
                        }, {
            view?.apply { hideLoading() }
            view?.apply { refreshNumberList() }

            val userSettingsPrefs = UserSettingsPrefs
            // Onboarding opens only for the Owner role and only once, because the flag is cleared
            // right after the launch. Because of the else-if, the rating prompt cannot appear in
            // the same pass as onboarding.
            if (userSettingsPrefs.isFirstOnBoarding() && it.role == "Owner") {
                OnBoardingActivity.launch(activity)
                userSettingsPrefs.setFirstOnBoarding(false)
            } else if (it.enableRating) {
                DeviceUtils.promptPermissionDialog(System.currentTimeMillis())
            }
        }, {
            // when takes the first branch that matches, so a type that fits more than one branch
            // gets the earlier one, ahead of ApiException and the else fallback.
            when (it) {
                is ForceLogoutException -> {
                    view?.apply { hideLoading() }
                    // The verification observable must succeed before the dialog shows. If it
                    // fails, the error is only logged and no dialog appears. The success parameter
                    // is named _, so it.message below still refers to the ForceLogoutException.
                    activity.subscribeDefault("errorAndLogout",
                            activity.buildVerificationObservable(), { _ ->
                        EventBus.getDefault().post(SessionEvent(false))

                        ConfirmDialogBuilder(activity)
                                .setMessage(it.message)
                                .setOkButton { dialog, _ ->
                                    dialog.dismiss()
                                }.show().show()
                    }, {
                        Logger.error(it)
                    })
                }

                is UpgradeRequiredException -> {
                    view?.apply { hideLoading() }
                    // The OK button opens the upgrade link with a close label, dismisses the
                    // dialog, then sends a back press to the current activity.
                    ConfirmDialogBuilder(activity)
                            .setMessage(it.message)
                            .setOkButton { dialogInterface, _ ->
                                WebViewActivity.start(activity, it.upGradeLink, ResourceUtils.loadString(R.string.close))
                                dialogInterface.dismiss()
                                activity.onBackPressed()
                            }.show().show()
                }

                is NewMessageException -> {
                    view?.apply { hideLoading() }
                    // An empty message leaves the error handler early. Loading is already hidden,
                    // but both the dialog and the RefreshEvent at the end are skipped.
                    if (TextUtils.isEmpty(it.message)) return@subscribeDefault
                    // Types 1 to 4 pick how the notice is shown. Any other type shows nothing but
                    // still posts the RefreshEvent below.
                    when (it.type) {
                        1 ->
                            CustomPopupWindow.show(FreeTrialTipStrategy(activity))

                        2 ->
                            AlertDialogBuilder(activity)
                                    .setIcon(R.drawable.ic_warning)
                                    .setTitle(it.title)
                                    .setMessage(it.message)
                                    .setPositiveButtonRes(R.string.recharge,
                                            { dialog, _ ->
                                                dialog?.dismiss()
                                                RechargeActivity.start(activity)
                                            })
                                    .setNegativeButtonRes(R.string.later)
                                    .show().show()

                        3 -> {
                            // This is the same dialog as type 2, except for the icon.
                            AlertDialogBuilder(activity)
                                    .setIcon(R.drawable.ic_money)
                                    .setTitle(it.title)
                                    .setMessage(it.message)
                                    .setPositiveButtonRes(R.string.recharge,
                                            { dialog, _ ->
                                                dialog?.dismiss()
                                                RechargeActivity.start(activity)
                                            })
                                    .setNegativeButtonRes(R.string.later)
                                    .show().show()
                        }

                        4 -> {
                            // The file name is picUrl.hashCode() as text, so the same URL always
                            // maps to the same file. hashCode can be negative, giving a name such
                            // as "-12345". The dialog appears only after the download and the
                            // image load, through NoticeDialogCallback. A failed download is only
                            // logged.
                            HashUtils.with(activity)
                                    .download(TaskStatus.getDownloadDir(), it.picUrl.hashCode().toString(), it.picUrl,
                                            object : DownloadListener() {
                                                override fun onFailure(task: DownloadTask?, code: Int, msg: String) {
                                                    Logger.warn("图片下载失败：$msg")
                                                }

                                                override fun onSuccess(task: DownloadTask?, outFile: File) {
                                                    val imageLoader = TextrApplication.app.imageLoader
                                                    imageLoader.load(outFile.absolutePath,
                                                            NoticeDialogCallback(activity, it))
                                                }
                                            })
                        }
                    }
                    // This is posted right after dispatch, without waiting for the type-4
                    // download.
                    EventBus.getDefault().post(RefreshEvent(true))
                }

                is ApiException -> {
                    view?.apply { hideLoading() }
                    // 100014 is also the last argument passed to this subscribeDefault. On this
                    // path only the verification observable runs, and no RefreshEvent is posted.
                    if (it.returnCode == 100014) {
                        activity.subscribeDefault("icon_logout", activity.buildVerificationObservable(), {
                            Logger.info("handshaking icon_logout success")
                        }, {
                            Logger.error(it)
                        })
                    } else {
                        EventBus.getDefault().post(RefreshEvent(true))
                        Logger.error(it)
                    }
                }

                else -> {
                    view?.apply { hideLoading() }
                    EventBus.getDefault().post(RefreshEvent(true))
                    Logger.error(it)
                }
            }
        }, 100014)
    }

    /**
     * This runs from handShake's doFinally. The checkVerification result flows into combineTokens,
     * and errors anywhere in the chain are only logged. In the log, uId is tag2 (UMeng), fId is
     * tag1 (Firebase) and cID is tag3 (the pushSdkDelegate client ID).
     */
    private fun updateBaseInfo() {
        activity.subscribeDefault("executeUpdateBaseInfo",
                api.checkVerification()
                        .flatMap {
                            combineTokens(it)
                        },
                {
                    Logger.info("updateToken success uId: ${it.tag2}, fId: ${it.tag1}, cID: ${it.tag3}")
                },
                {
                    Logger.error(it)
                })
    }

    /**
     * zip waits for one item from each of the three streams, then builds a single ZipVO. For
     * example, if Firebase yields "abc", UMeng keeps failing and the client ID is "xyz", the
     * result is tag1 "abc", tag2 "" and tag3 "xyz".
     */
    private fun combineTokens(vo: VerificationVO): ObservableSource<ZipVO> {
        return Observable.zip(
            Observable.create<String> { event ->
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed task emits an empty string and does not complete. The flatMap
                        // below turns that empty string into an error.
                        event.onNext("")
                    } else {
                        val token = task.result?.token ?: ""
                        event.onNext(token)
                        event.onComplete()
                    }
                }
            }.flatMap { token: String ->
                if (FormatUtils.isEmpty(token)) {
                    // Throwing here sends an empty token down the same timeout, retry and fallback
                    // path as a token that never arrives.
                    throw RuntimeException("get Firebase token fail")
                }
                Observable.just(token)
            }.timeout(5, TimeUnit.SECONDS) { observer ->
                observer.onError(RuntimeException("get Firebase token over time"))
            }.retryWhen(RetryWithDelay(5, 1000, false)).onErrorReturn { "" }.flatMap { token: String ->
                if (!FormatUtils.isEmpty(token)) {
                    // Going five seconds without a token raises a timeout error. Errors go to
                    // RetryWithDelay(5, 1000, false), and after that onErrorReturn gives an empty
                    // token. A non-empty token is registered in the first registerTokens slot, and
                    // map passes the token itself on to zip. onErrorReturn comes before this call,
                    // so an error from registerTokens is not replaced and fails the whole zip.
                    api.registerTokens(token, "", "")
                        .map { token }
                } else {
                    Observable.just("")
                }
            },
            Observable.create<String> { event ->
                PushAgent.getInstance(TextrApplication.app)
                    .register(object : UPushRegisterCallback {
                        @SuppressLint("CheckResult")
                        override fun onSuccess(deviceToken: String) {
                            LogUtils.d("UMeng Token", deviceToken)
                            // Success emits the UMeng device token and completes. Failure emits an
                            // empty string, which the flatMap below turns into an error.
                            event.onNext(deviceToken)
                            event.onComplete()
                        }

                        override fun onFailure(errCode: String, errDesc: String) {
                            event.onNext("")
                            LogUtils.d("register failure：--> code:$errCode,desc:$errDesc")
                        }
                    })
            }.flatMap { token: String ->
                if (FormatUtils.isEmpty(token)) {
                    throw RuntimeException("get UMeng token fail")
                }
                Observable.just(token)
            }.timeout(5, TimeUnit.SECONDS) { observer ->
                observer.onError(RuntimeException("get UMeng token over time"))
            }.retryWhen(RetryWithDelay(2, 1000, false)).onErrorReturn { "" }.flatMap { token: String ->
                if (!FormatUtils.isEmpty(token)) {
                    // This follows the Firebase pattern, with RetryWithDelay(2, 1000, false), and
                    // uses the second registerTokens slot.
                    api.registerTokens("", token, "")
                        .map { token }
                } else {
                    Observable.just("")
                }
            },
            Observable.create<String> { event ->
                LogUtils.d("GeTui Token", TextrApplication.app.pushSdkDelegate.getClientId(
                        TextrApplication.app
                    ))
                // The client ID is read directly, with no timeout or retry. An empty ID gives an
                // empty string and is not registered.
                event.onNext(TextrApplication.app.pushSdkDelegate.getClientId(TextrApplication.app))
                event.onComplete()
            }.flatMap { token ->
                if (!FormatUtils.isEmpty(token)) {
                    // This uses the third registerTokens slot.
                    api.registerTokens("", "", token)
                        .map { token }
                } else {
                    Observable.just("")
                }
            },
            { t1, t2, t3 ->
                ZipVO().also {
                    it.tag1 = t1
                    it.tag2 = t2
                    it.tag3 = t3
                }
            })
    }
}
