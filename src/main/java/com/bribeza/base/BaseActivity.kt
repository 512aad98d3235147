/*
 * Supplies a shared base for the app's screens. onCreate sets the layout from getLayoutId, checks
 * the intent extras and hands them over, then calls initViews, initListeners, bindBackButton and
 * loadData in that order, so subclasses override those hooks rather than onCreate. Network calls
 * go through the subscribe methods: they run an Observable on the io scheduler, deliver results on
 * the main thread, and wrap the callbacks in an ObserverWrapper that sends ApiException codes to
 * handleApiError. Observers built with spec false are cached by key, so a later call with the same
 * key reuses them, and disposeObserver removes them.
 */
package com.bribeza.base

import adapters.AppDialog
import app.base.BaseFragment
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.coorchice.library.SuperTextView
import com.log.LogLevel
import com.bribeza.R
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.service.receiver.CommonBroadcastReceiver
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.ui.activity.ValidateCaptchaActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.OperationHolder
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.message.PushAgent
import exception.ApiException
import exception.ConnectionException
import errors.UnknownException
import events.LoginStateEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.log.Logger
import app.network.ApiClient
import app.base.ObserverWrapper as DisposableObserverWrapper
import org.greenrobot.eventbus.EventBus
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder2

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Chooses which ACTION_DOWN touches hide the keyboard in shouldHideKeyboard. Always hides on
     * any touch outside the focused EditText's bounds. Above hides only on touches more than 10 px
     * above its top. Below hides only on touches more than 10 px below its bottom.
     */
    enum class TouchHideMode {
        Always,
        Above,
        Below
    }

    /**
     * Adapts optional RxJava callbacks to an Observer. It keeps no Disposable of its own, so
     * getOrCreateObserver wraps it in a DisposableObserverWrapper before use.
     */
    private class ObserverWrapper<T>(
        private val onComplete: Action?,
        private val onError: Consumer<Throwable>?,
        private val activity: BaseActivity,
        private val specifiedCodes: IntArray,
        private val onNext: Consumer<in T>
    ) : Observer<T> {
        override fun onComplete() {
            if (onComplete != null) {
                onComplete.run()
            }
        }

        /**
         * Errors are dropped when no onError was given. An ApiException goes to handleApiError
         * only while the activity is not finishing and neither its returnCode nor 11110 is in
         * specifiedCodes. Otherwise, and for any other throwable, onError gets it directly.
         * Example: specifiedCodes [200017] with returnCode 200017 skips the dialog and calls
         * onError at once.
         */
        override fun onError(e: Throwable) {
            val onError = onError

            if (onError != null) {
                try {
                    @Suppress("IfThenToElvis")
                    if (e is ApiException) {
                        if (!activity.isFinishing && e.returnCode !in specifiedCodes && 11110 !in specifiedCodes) {
                            activity.handleApiError(e, onError)
                        } else {
                            onError.accept(e)
                        }
                    } else {
                        onError.accept(e)
                    }
                } catch (e: java.lang.Exception) {
                    Logger.error(e)
                }
            }
        }

        override fun onNext(value: T) {
            onNext.accept(value)
        }

        override fun onSubscribe(d: Disposable) {}
    }

    /**
     * Set in initViews when setStatusBarStyle reports that the window's status bar was styled,
     * which happens on API 19 and up.
     */
    private var statusBarAdapted = false
    private var statusBar: SuperTextView? = null
    private var errorDialog: AppDialog? = null
    private var operationHolder: OperationHolder? = null
    /**
     * True between onPause and the next onResume; subclasses may also change it through setPaused.
     */
    private var paused = false
    /**
     * Observers keyed by request key. Only observers built with spec false are stored here.
     */
    private var observerCache: MutableMap<String, Observer<*>> = mutableMapOf()

    /**
     * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
     * activity is started.
     */
    private val logoutReceiver = CommonBroadcastReceiver(this)

    protected fun getStatusBar(): SuperTextView? {
        return statusBar
    }

    protected fun getOperationHolder(): OperationHolder? {
        return operationHolder
    }

    abstract fun getLayoutId(): Int

    /**
     * When true, onCreate requires intent extras and throws IllegalStateException if they are
     * missing; getRequiredBundle checks the same flag.
     */
    protected open fun requiresBundle(): Boolean = false
    protected open fun onResumeFromBackground() {}
    /**
     * When true, onBackPressed first launches MainActivity unless MainActivity already sits at the
     * base of the task.
     */
    protected open fun shouldReturnToMain(): Boolean {
        return false
    }

    protected open fun getTouchHideMode(): TouchHideMode {
        return TouchHideMode.Always
    }

    protected open fun onBundleReceived(bundle: Bundle) {
    }

    /**
     * Makes the whole status_bar view act as a back button. Does nothing when the layout has no
     * view with that id.
     */
    protected open fun bindBackButton() {
        statusBar?.run {
            setOnClickListener { onBackPressed() }
        }
    }

    /**
     * status_bar and operation_holder may be absent, leaving their fields null. When the window's
     * status bar is styled, the view with id status is resized to the system status bar height.
     */
    protected open fun initViews() {
        statusBar = findViewById(R.id.status_bar)
        operationHolder = findViewById(R.id.operation_holder)

        if (setStatusBarStyle(true)) {
            statusBarAdapted = true

            findViewById<SuperTextView>(R.id.status).also {
                if (it != null) {
                    adjustStatusBarHeight(it)
                }
            }
        }
    }

    /** Runs after initViews: subclasses set their click listeners here. */
    protected open fun initListeners() {}

    /** Runs last in onCreate, once views and listeners are set: subclasses load their data here. */
    protected open fun loadData() {}

    /** The intent's extras, for subclasses whose requiresBundle returns true. */
    protected fun provideBundle(): Bundle = getRequiredBundle()

    /**
     * Assumes the view sits in a LinearLayout; any other parent's layout params make the cast
     * throw ClassCastException.
     */
    protected open fun adjustStatusBarHeight(statueBar: SuperTextView) {
        val params = statueBar.layoutParams as LinearLayout.LayoutParams
        params.height = ViewUtils.getStatusBarHeight()
        statueBar.layoutParams = params
    }

    /**
     * Called by handleError. For an ApiException it gets the return code and an empty message; for
     * other unmatched errors it gets code 0 and the throwable's message.
     */
    protected open fun onErrorReceived(throwable: Throwable, errorCode: Int, message: String) {}

    protected fun isPaused(): Boolean {
        return paused
    }

    fun isStatusBarAdapted(): Boolean {
        return statusBarAdapted
    }

    /**
     * On each ACTION_DOWN, first hides the keyboard if the touch falls where the TouchHideMode
     * says to. Then each registered fragment may intercept, in list order; the first one that
     * returns true consumes the event, and super is skipped.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val v = this.currentFocus

            if (shouldHideKeyboard(v, event)) {
                DeviceUtils.hideKeyboard(this)
            }

            for (fragment in touchInterceptors) {
                val result = fragment.interceptTouch(event, v)

                if (result) {
                    return true
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    /**
     * Returns false unless the focused view is an EditText. The view's window location is compared
     * with the touch's raw screen coordinates.
     */
    private fun shouldHideKeyboard(focusedView: View?, event: MotionEvent?): Boolean {
        @Suppress("RedundantIf")
        if (focusedView != null && focusedView is EditText && event != null) {
            val location = intArrayOf(0, 0)
            focusedView.getLocationInWindow(location)

            when (getTouchHideMode()) {
                TouchHideMode.Always -> {
                    // Example in Always mode: for an EditText at (0, 500) that is 300 wide and 80
                    // tall, a touch at (100, 540) keeps the keyboard and one at (100, 600) hides
                    // it. The bounds are exclusive, so a touch exactly on an edge also hides it.
                    if (event.rawX > location[0]
                        && event.rawX < location[0] + focusedView.measuredWidth
                        && event.rawY > location[1]
                        && event.rawY < location[1] + focusedView.measuredHeight
                    ) {
                        return false
                    }

                    return true
                }
                TouchHideMode.Above -> {
                    // With the field's top at y 500, a touch at y 489 hides the keyboard but one
                    // at y 495 does not, because of the 10 px margin.
                    return event.rawY < location[1] - 10
                }
                TouchHideMode.Below -> {
                    return event.rawY > location[1] + focusedView.measuredHeight + 10
                }
            }
        }

        return false
    }

    private val touchInterceptors = mutableListOf<BaseFragment>()

    /**
     * Passes a null onComplete. With spec true, the observer is rebuilt on every call and never
     * cached.
     */
    fun <T> subscribeCompat(
        key: CharSequence,
        observable: Observable<T>?,
        onNext: Consumer<in T>,
        onError: Consumer<Throwable>?,
        spec: Boolean,
        vararg specifiedCode: Int
    ) {
        subscribeAutoDispose(
            key,
            observable,
            onNext,
            onError,
            null,
            spec,
            *specifiedCode
        )
    }

    /**
     * With spec false, the first observer stored under the key is reused by later calls with that
     * key, and the callbacks passed to those later calls are not used.
     */
    fun <T> subscribeDefault(
        key: CharSequence,
        observable: Observable<T>?,
        onNext: Consumer<in T>,
        onError: Consumer<Throwable>?,
        vararg specifiedCode: Int
    ) {
        subscribeCompat(
            key,
            observable,
            onNext,
            onError,
            false,
            *specifiedCode
        )
    }

    /**
     * Same threading as subscribeAutoDispose, but the subscription is never bound to the lifecycle
     * and has no doFinally, so it is not disposed when the activity's lifecycle ends.
     */
    fun <T> subscribeInBackground(
        key: CharSequence,
        observable: Observable<T>?,
        onNext: Consumer<in T>,
        onError: Consumer<Throwable>?,
        spec: Boolean,
        vararg specifiedCode: Int
    ) {
        require(observable != null) { "observerInBackground observable or onNext can not be null" }
        val observer = getOrCreateObserver(key, onNext, onError, null, spec, *specifiedCode)

        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /**
     * Throws IllegalArgumentException when observable or onNext is null. With spec true, doFinally
     * also calls the observer's onComplete when the stream terminates or is disposed.
     */
    fun <T> subscribeAutoDispose(
        key: CharSequence,
        observable: Observable<T>?,
        onNext: Consumer<in T>?,
        onError: Consumer<Throwable>?,
        onComplete: Action?,
        spec: Boolean,
        vararg specifiedCode: Int
    ) {
        require(onNext != null && observable != null) { "observable or onNext can not be null" }

        val observer = getOrCreateObserver(key, onNext, onError, onComplete, spec, *specifiedCode)

        // The lifecycle scope from AndroidLifecycleScopeProvider is used only when the call runs
        // on the main thread. From other threads the subscription is not tied to the lifecycle.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { if (spec) observer.onComplete() }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                ?.subscribe(observer)
        } else {
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { if (spec) observer.onComplete() }
                ?.subscribe(observer)
        }
    }

    // Cached observers are looked up by the key itself and stored under its string form.
    @Suppress("UNCHECKED_CAST")
    private fun <T> getOrCreateObserver(
        key: CharSequence,
        onNext: Consumer<in T>,
        onError: Consumer<Throwable>?,
        onComplete: Action?,
        spec: Boolean,
        vararg errorCodes: Int
    ): Observer<T> {
        // With spec true, any cached entry is ignored and a fresh wrapper is returned.
        var observer = observerCache[key] as Observer<T>?

        if (observer == null || spec) {
            observer = DisposableObserverWrapper(ObserverWrapper(onComplete, onError, this@BaseActivity, errorCodes, onNext))

            // Only observers built with spec false are cached, so an observer built with spec true
            // cannot be found or disposed later through disposeObserver.
            if (!spec) observerCache[key.toString()] = observer
        }
        return observer
    }

    /**
     * Builds the logout flow around getVerificationCode. For each emitted value it first clears
     * the SIP profile, recent, user session, SIP session and cache managers. It then saves the
     * user settings, resets the chat-list-by-date setting and resets ApiClient, all on the io
     * thread, and finally posts LoginStateEvent(false). Nothing runs until the Observable is
     * subscribed.
     */
    fun buildVerificationObservable(): Observable<VerificationVO> {
        return TextrApplication.app.domain
            .getVerificationCode()
            .subscribeOn(Schedulers.io())
            .map {
                TextrApplication.app.sipProfileInfoManager.clear()
                TextrApplication.app.recentManager.clear()
                TextrApplication.app.userSessionManager.clearUsers()
                TextrApplication.app.sipSessionManager.clear()
                TextrApplication.app.cacheDaoManager.clear()
                // Reads the current user settings and writes them straight back.
                UserSettingsPrefs.saveUserSettingsInfo(UserSettingsPrefs.getUserSettingsInfo())
                UserSettingsPrefs.setChatListByDate("")
                ApiClient.reset()
                it
            }
            .doOnNext {
                // Posted after the clearing in map, so listeners see the logged-out state with the
                // stores already emptied.
                EventBus.getDefault().post(LoginStateEvent(false))
            }
    }

    /**
     * A cached DisposableObserverWrapper has disposeUpstream called on it; any other cached
     * observer gets onComplete instead. The entry is then removed under the key's string form.
     */
    fun disposeObserver(key: CharSequence) {
        if (!observerCache.isEmpty()) {
            if (observerCache.containsKey(key)) {
                val observer = observerCache[key]

                if (observer is DisposableObserverWrapper<*>) {
                    observer.disposeUpstream()
                } else {
                    observer?.onComplete()
                }

                observerCache.remove(key.toString())
            }
        }
    }

    /**
     * ApiException goes to onErrorReceived with its return code. ConnectionException and
     * UnknownException each show a message dialog. Any other throwable with a non-null message
     * goes to onErrorReceived with code 0, and one without a message is ignored.
     */
    fun handleRequestError(throwable: Throwable) {
        if (throwable is ApiException) {
            handleError(throwable, throwable.returnCode, "")
        } else if (throwable is ConnectionException) {
            @Suppress("IfThenToElvis")
            if (errorDialog != null && errorDialog!!.isShowing) {
                return
            }

            errorDialog = AlertDialogBuilder2(this)
                .setMessageRes(R.string.connection_failed)
                .setPositiveButton(null)
                .setNegativeButton(null)
                .show()

            if (errorDialog != null) {
                errorDialog!!.show()
            }
        } else if (throwable is UnknownException) {
            AlertDialogBuilder2(this)
                .setMessageRes(R.string.unknown_error)
                .setPositiveButton(null)
                .setNegativeButton(null)
                .show()
                .show()
        } else {
            throwable.message?.let { handleError(throwable, 0, it) }
        }
    }

    private fun handleError(throwable: Throwable, errorCode: Int, errorMessage: String) {
        Logger.error(throwable)
        onErrorReceived(throwable, errorCode, errorMessage)
    }

    /**
     * Checks codes in order. 100010 closes the loading dialog and opens the captcha screen with
     * the message, which must be non-null. 100014 logs out at once and shows the login notice with
     * the code and message. Any other code shows a non-cancelable dialog whose confirm button
     * dismisses it, calls onError, and logs out for 200017, 200039 or 100008.
     */
    fun handleApiError(e: ApiException, onError: Consumer<Throwable>) {
        if (e.returnCode == 100010) {
            LoadingProgressDialog.dismiss(this)
            ValidateCaptchaActivity.start(this, e.message!!)
            return
        }
        if (e.returnCode == 100014) {
            // The key icon_logout is shared with the other logout path, so the first cached
            // observer for it is reused. Its callback keeps the ApiException captured on that
            // first call.
            subscribeDefault(
                "icon_logout",
                buildVerificationObservable(),
                Consumer<VerificationVO> {
                    Logger.info("because of the return code from network, account Logout success")
                    val bundle = Bundle()
                    bundle.putInt("ERROR_LOGOUT_AND_SHOW", 100014)
                    bundle.putString("ERROR_LOGOUT", e.message ?: "")
                    LoginNoticeActivity.start(this@BaseActivity, bundle)
                    // Leaves this screen after starting the login notice, going through
                    // onBackPressed so shouldReturnToMain still applies.
                    onBackPressed()
                },
                Consumer<Throwable> { t -> Logger.error(t) }
            )
        } else {
            AlertDialogBuilder(this)
                .setTitle(ResourceUtils.loadString(R.string.err_title))
                .setMessage(e.message)
                .setCancelable(false)
                .setLayout(R.layout.dialog_with_center_gravity)
                .setPositiveButtonRes(R.string.confirm) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    onError.accept(e)

                    val code = e.returnCode
                    if (code == 200017 || code == 200039 || code == 100008) {
                        // In this case, the user can be logged out.
                        subscribeDefault(
                            "icon_logout",
                            buildVerificationObservable(),
                            Consumer<VerificationVO> {
                                Logger.info("because of the return code from network, account Logout success")
                                LoginNoticeActivity.start(this@BaseActivity, null)
                                onBackPressed()
                            },
                            Consumer<Throwable> { t -> Logger.error(t) }
                        )
                    }
                }
                .show()
                .show()
        }
        // Stack traces are printed only at full log level. For code 100010 the early return skips
        // this.
        if (Logger.settings().level == LogLevel.FULL) {
            e.printStackTrace()
        }
    }

    /**
     * Callers either get a non-null Bundle or an IllegalStateException, thrown when requiresBundle
     * is false or the intent has no extras.
     */
    protected fun getRequiredBundle(): Bundle {
        if (!requiresBundle()) {
            throw IllegalStateException("不允许提供 bundle")
        }

        val extras = intent.extras
            ?: throw IllegalStateException("请 保证 bundle 不为空")

        return extras
    }

    protected fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Returns true on API 19 and up and false below, in which case initViews leaves the status
     * view's height alone. API 19 and 20 get a translucent status bar. API 21 and up get the
     * status_bar colour and a systemUiVisibility value chosen by style.
     */
    private fun setStatusBarStyle(style: Boolean): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var flags: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            window.decorView.systemUiVisibility = flags
            window.statusBarColor = ResourceUtils.loadColor(R.color.status_bar)

            // Overwrites the flags set just above; the false branch writes the same value again.
            if (style) {
                flags = 9472
                window.decorView.systemUiVisibility = flags
            } else {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.decorView.systemUiVisibility = flags
            }

            return true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.attributes.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            }
            return true
        }

        return false
    }

    override fun onBackPressed() {
        if (shouldReturnToMain()) {
            if (!DeviceUtils.isActivityBaseOfTask(MainActivity::class.java)) {
                MainActivity.launch(this, null)
            }
        }

        super.onBackPressed()
    }

    /**
     * Order matters here. The layout is set before initViews looks views up, the extras reach
     * onBundleReceived before any view or data hook runs, and loadData runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        PushAgent.getInstance(this).onAppStart()

        if (requiresBundle()) {
            val bundle = intent.extras

            if (bundle != null) {
                onBundleReceived(bundle)
            } else {
                throw java.lang.IllegalStateException("请 保证 bundle 不为空")
            }
        }

        initViews()
        initListeners()
        bindBackButton()

        // Lock the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        loadData()
    }

    override fun onPause() {
        super.onPause()
        // Set before hiding the keyboard, so isPaused already reports true once the activity
        // leaves the foreground.
        paused = true
        DeviceUtils.hideKeyboard(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on the first resume and again on every return from the background.
        onResumeFromBackground()

        paused = false
    }

    override fun onStart() {
        super.onStart()

        val filter: IntentFilter = CommonBroadcastReceiver.filter

        // Paired with unregisterReceiver in onStop, so each registration is undone exactly once.
        registerReceiver(logoutReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(logoutReceiver)
    }

    /**
     * The result comes back to onActivityResult with request code 254.
     */
    fun startForResultCode(intent: Intent) {
        startActivityForResult(intent, 254)
    }
}
