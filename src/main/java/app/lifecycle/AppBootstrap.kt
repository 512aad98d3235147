/*
 * Starts app-wide services: initialize() sets up Firebase, binds the SIP service, uploads any
 * stored crash text, registers activity lifecycle callbacks, configures the downloader and loads
 * pinyin, country caches and push. A single ServiceConnection fills sipService and isSipConnected
 * once the bind completes, so readers can see null until then. The lifecycle callbacks keep
 * currentActivity and isForeground up to date. createValidationObservable turns the current user's
 * teamId into a one-time room-id update, and subclasses run it after their own steps.
 */
package app.lifecycle

import app.log.Logger
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import app.api.CallManager
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import app.download.DownloadConfig
import app.download.HashUtils
import app.message.UserSettingsPrefs
import app.pinyin.PinyinUtils
import app.push.UmengPush
import io.reactivex.schedulers.Schedulers
import com.google.firebase.FirebaseApp
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.ValidatePurchaseService
import com.bribeza.service.sip.PjSua2Service
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ImageCompressUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Base class for application initialization logic.
 *
 * Provides shared initialization steps (download config, SIP service binding,
 * crash reporting, purchase validation) that subclasses extend with further
 * steps like data migration.
 */
abstract class AppBootstrap(
    protected val app: TextrApplication
) {

    /**
     * Holds the last activity passed to onActivityResumed; nothing here resets it on pause or
     * destroy.
     */
    var currentActivity: Activity? = null
        private set
    /**
     * Reading this while it is null starts another bind with the same connection, and binding is
     * asynchronous, so the read that starts it still returns null.
     */
    var sipService: CallManager? = null
        get() {
            if (field == null) {
                val bindIntent = Intent(app, PjSua2Service::class.java)
                app.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)
            }
            return field
        }
        private set
    var isSipConnected = false
        private set
    /**
     * Shared by both bind paths, and the only place that replaces sipService and isSipConnected,
     * since their setters are private.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.info("Sip PjSua2: " + name?.className + ": onServiceConnected")
            sipService = CallManager.Stub.fromBinder(service)
            isSipConnected = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.warn("Sip PjSua2: " + name?.className + ": onServiceDisconnected")
            sipService = null
            isSipConnected = false
        }
    }
    /**
     * Despite the name, it is true before any activity starts and again after every started
     * activity has stopped; onActivityStarted clears it.
     */
    var isForeground = true
        private set
    /**
     * Scheduled pool with one core thread.
     */
    var executor = ScheduledThreadPoolExecutor(1)
        private set

    private fun initDownloader() {
        // The downloader gets its own five-thread pool of daemon threads named
        // download-schedule-pool-0, -1 and so on, so these threads do not keep the JVM alive.
        val config = DownloadConfig.Builder(app)
            .setCacheDir(ImageCompressUtils.getCacheDir())
            .setExecutor(
                ScheduledThreadPoolExecutor(
                    5,
                    BasicThreadFactory.Builder().namingPattern("download-schedule-pool-%d").daemon(true).build()
                )
            )
            .setPriority(5)
            .setThreadCount(5)
            .build()
        HashUtils.getManager(app).init(config)
    }

    private fun registerActivityCallbacks() {
        // Local captured by the callbacks below, so only they read or change it.
        var count = 0 //人工维护管理应用中打开Activity的数量
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                //每次返回到activity时将activity的数目加1
                count = if (++count > 0) count else 0
                //如果应用程序之前退出到后台，现在用户已返回，请检查此时应用程序是否已购买
                if (isForeground) {
                    // Cleared before resuming purchases, so later starts while another activity is
                    // visible skip this. Example: A starts (count 1, resume runs), B starts (count
                    // 2, skipped), A stops (1), B stops (0, flag set), and the next start resumes
                    // purchases again.
                    isForeground = false
                    ValidatePurchaseService.resumePendingPurchases(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                //每次离开activity，activity数量减一
                count = if (--count > 0) count else {
                    // Once the decremented count reaches zero or below, every started activity has
                    // stopped.
                    isForeground = true //当count小于或等于0时，整个应用程序在后台，因此请记住以后。
                    count
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running; the connection is
     * reported later through mServiceConnection.
     */
    private fun bindSipService() {
        val bindIntent = Intent(app, PjSua2Service::class.java)
        app.bindService(
            bindIntent,
            mServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Emits exactly one item and does not call onComplete.
     */
    private fun emitPurchaseToken(emitter: ObservableEmitter<String>) {
        emitter.onNext(app.userSessionManager.currentUser.teamId)
    }

    /**
     * The pref flag is keyed by token, so each token's room ids are updated at most once; the
     * method returns true whether or not an update ran.
     */
    private fun validatePurchaseToken(token: String): Boolean {
        if (!UserSettingsPrefs.hasUpdateRoomId(token)) {
            app.messageDaoManager.updateRoomIds(token)
            UserSettingsPrefs.setHasUpdateRoomId(token, true)
        }
        return true
    }

    /**
     * Empty stored text means nothing to send; only a successful upload clears it, so after an
     * error the same report is sent again on the next launch.
     */
    private fun uploadCrashReport() {
        val lastCrash = UserSettingsPrefs.getAppLastCrash()
        if (FormatUtils.isEmpty(lastCrash)) return
        app.domain
            .sendContent(lastCrash)
            .subscribeOn(Schedulers.io())
            .subscribe({ vo: VerificationVO? -> onCrashReportUploaded(vo) }) { e: Throwable ->
                onCrashReportError(
                    e
                )
            }
    }

    private fun onCrashReportUploaded(vo: VerificationVO?) {
        UserSettingsPrefs.saveAppCrash("")
        Logger.info("addCrashReport success")
    }

    private fun onCrashReportError(e: Throwable) {
        Logger.error(e)
    }

    /**
     * Emits the current user's token and updates its room ids once.
     */
    fun createValidationObservable(): Observable<Boolean> {
        // The lambda runs again for each subscriber, on that subscriber's thread.
        return Observable.create { emitter: ObservableEmitter<String> ->
            emitPurchaseToken(
                emitter
            )
        }
            .map { token: String -> validatePurchaseToken(token) }
    }

    /**
     * Runs the shared initialization steps; subclasses may override to add more.
     */
    open fun initialize() {
        // Common initialization steps
        FirebaseApp.initializeApp(app)
        // Binding starts here, so sipService is usually connected before the first read through
        // its getter.
        bindSipService()
        uploadCrashReport()
        // Activities started before this registration are not counted, so the count and
        // isForeground would start out wrong.
        registerActivityCallbacks()
        initDownloader()
        PinyinUtils.init(app)
        // The country pickers and number lookups read these caches.
        CountryUtils.loadNameSortedCountries()
        CountryUtils.loadTelCodeCountries()
        UmengPush.init(app)
    }


}
