/*
 * Base fragment that inflates the layout from getLayoutId(), stores the root view and host
 * activity, then runs initView() and initData() once the view exists. A three-step status (initial
 * 0, created 1, initialized 2) gates onInit() so it runs once per created view, on the first time
 * the fragment is visible. Both onResume() (when userVisibleHint is set) and
 * setUserVisibleHint(true) lead into ensureInitialized(), which then calls onShown() on every
 * visible pass. For example, if setUserVisibleHint(true) arrives before onCreateView, status is
 * still 0: onInit() is skipped and onShown() logs a warning. The next onResume() then initializes.
 */
package app.base

import app.log.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ViewUtils

abstract class BaseFragment : Fragment() {
    private var initialStatus = 0
    private val statusCreated = 1
    private val statusInitialized = 2
    /**
     * Only ever 0, 1 or 2, compared with < and ==, so the values must stay in rising order.
     */
    private var status: Int
    private var userVisible = false
    protected lateinit var mView: View
    protected lateinit var mActivity: BaseActivity
    /**
     * Emptied in onDestroyView() through clearViewCache(), so no entry outlives the view it came
     * from.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    init {
        status = initialStatus
    }

    /**
     * 当前fragment对用户可见时会被回调
     */
    protected open fun onShown() {
        if (status < statusCreated) {
            Logger.warn("${this::class.java.simpleName} onShown, but status error")
        }
    }

    /**
     * Asked by the activity on each touch down, with the focused view, while this fragment is
     * registered as a touch interceptor; true consumes the touch. No fragment takes it by default.
     */
    open fun interceptTouch(event: MotionEvent, focused: View?): Boolean {
        return false
    }

    protected fun setActivity(activity: BaseActivity) {
        this.mActivity = activity
    }

    protected fun setView(view: View) {
        this.mView = view
    }

    /** The host activity as subclasses read it, beside getBaseActivity(). */
    protected val baseActivity: BaseActivity @JvmName("baseActivityValue") get() = mActivity

    protected fun getBaseActivity(): BaseActivity {
        return mActivity
    }

    protected fun getRootView(): View {
        return mView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.info("%s onCreateView", this::class.java.simpleName)
        // The root is inflated from the subclass layout id before status moves to created;
        // subclasses reach it via getRootView().
        val rootView: View = layoutInflater.inflate(getLayoutId(), null, false)
        setView(rootView)
        // The cast throws if the host activity is not a BaseActivity.
        setActivity(activity as BaseActivity)
        status = statusCreated
        return getRootView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Logger.info("%s onResume", this::class.java.simpleName)
        // Covers a fragment that is already visible when it resumes, because setUserVisibleHint
        // may not be called again.
        if (userVisibleHint) {
            ensureInitialized()
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.info("%s onViewCreated", this::class.java.simpleName)
        initView()
        initData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.info("%s setUserVisibleHint $isVisibleToUser", this::class.java.simpleName)
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            ensureInitialized()
        }
    }

    /**
     * Once status is 2, later calls skip onInit() and only call onShown().
     */
    fun ensureInitialized() {
        if (status == statusCreated) {
            Logger.info("%s onInit", this::class.java.simpleName)
            onInit()
            status = statusInitialized
        }
        onShown()
    }

    /**
     * 视图创建后首次对用户可见时回调。
     */
    protected open fun onInit() {}
    protected open fun initView() {
        Logger.info("%s initView", this::class.java.simpleName)

        // 如果有状态栏，则调整app bar的大小
        if (getBaseActivity().isStatusBarAdapted()) {
            // The layout need not contain this id; a null result leaves the sizing step out.
            val appBar = getRootView().findViewById<SuperTextView>(R.id.status_bar)
            appBar?.let {
                val params = it.layoutParams
                params.height = ViewUtils.getStatusBarHeight()
                it.layoutParams = params
            }
        }
    }

    abstract fun initData()
    /**
     * The status field is not reset here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
