package com.bribeza.init

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import app.api.CallManager
import app.di.AppComponent
import app.di.DaggerAppComponent
import app.image.ImageLoader
import app.lifecycle.AppBootstrap
import app.lifecycle.CrashHandler
import app.lifecycle.ImageMigrationBootstrap
import app.message.AccountInfo
import app.message.MessageManager
import app.message.RecentCallDao
import app.message.RecordManager
import app.message.SipProfileInfoManager
import app.message.SipSessionManager
import app.message.UserSessionManager
import app.network.ApiRepository
import com.bribeza.PushSdkDelegate
import com.bribeza.utils.NotificationChannels
import com.bribeza.service.UMessageService
import io.reactivex.Observable
import push.PushConfig
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The application: builds the object graph from the modules in app/di, then runs the start-up
 * steps of [ImageMigrationBootstrap] and installs [CrashHandler].
 */
class TextrApplication : Application() {

    companion object {
        lateinit var app: TextrApplication
            private set

        val mApp: TextrApplication get() = app

        val instance: TextrApplication @JvmName("instanceProperty") get() = app

        fun instance(): TextrApplication = app

        fun getInstance(): TextrApplication = app

        @JvmName("getApplication")
        fun getApp(): TextrApplication = app
    }

    private lateinit var component: AppComponent
    private lateinit var bootstrap: AppBootstrap

    val domain: ApiRepository get() = component.domain()
    val cacheDaoManager: AccountInfo get() = component.cacheDaoManager()
    val messageDaoManager: MessageManager get() = component.messageDaoManager()
    val userSessionManager: UserSessionManager get() = component.userSessionManager()
    val sipSessionManager: SipSessionManager get() = component.sipSessionManager()
    val sipProfileInfoManager: SipProfileInfoManager get() = component.sipProfileInfoManager()
    val recentManager: RecentCallDao get() = component.recentManager()
    val recordDaoManager: RecordManager get() = component.recordDaoManager()
    val imageLoader: ImageLoader get() = component.imageLoader()

    /** The SIP call service bound by the bootstrap; null until it is connected. */
    val callManager: CallManager? get() = bootstrap.sipService
    val mediaManager: CallManager? get() = bootstrap.sipService

    /** The push SDK adapter found among the app's classes (GeTuiPush), set up by [initSdks]. */
    val pushSdkDelegate: PushSdkDelegate by lazy { PushSdkDelegate.selectDelegate(PushConfig(this)) }
    val currentActivity: Activity? get() = bootstrap.currentActivity
    val executor: ScheduledThreadPoolExecutor get() = bootstrap.executor

    /**
     * The bootstrap's started-activity flag ([AppBootstrap.isForeground]): true while no activity
     * is started, i.e. the app is in the background. DeviceUtils.isAppInForeground reads it.
     */
    val isInitialized: Boolean get() = bootstrap.isForeground

    override fun onCreate() {
        super.onCreate()
        app = this
        CrashHandler.getInstance()
        component = DaggerAppComponent.create()
        // The message and call notifications are posted on these channels (API 26+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannels.createNotificationChannels(this)
        bootstrap = ImageMigrationBootstrap(this)
        bootstrap.initialize()
        initSdks()
    }

    /** Emits whether a user is logged in (read on an io thread by the caller's subscription). */
    fun observeLoginState(): Observable<Boolean> = Observable.fromCallable { userSessionManager.isLoggedIn }

    private var sdksReady = false

    fun isReady(): Boolean = sdksReady

    /** Sets up the push SDK; runs once. */
    fun initSdks() {
        if (sdksReady) return
        pushSdkDelegate.setCallback { UMessageService.dispatchPushIntent(Intent().putExtra("body", it)) }
        pushSdkDelegate.init(this)
        sdksReady = true
    }
}
