/*
 * Holds the host activity and an optional view. attachView() sets the view and detachView() clears
 * it. isViewAttached() reports whether it is set, so callers can check it before they use
 * getView().
 */
package app.base

import com.bribeza.base.BaseActivity

open class BasePresenter<V : MvpView>(activity: BaseActivity) {
    // Subclasses read both as properties and through the getters below.
    protected val activity: BaseActivity = activity
        @JvmName("currentActivity") get
    /**
     * Null until attachView() and again after detachView().
     */
    protected var view: V? = null
        @JvmName("currentView") get
    protected val mActivity: BaseActivity get() = activity

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    protected fun getActivity(): BaseActivity {
        return activity
    }

    protected fun getView(): V? {
        return view
    }

    val isViewAttached: Boolean @JvmName("viewAttached") get() = view != null

    fun isViewAttached(): Boolean {
        return view != null
    }
}
