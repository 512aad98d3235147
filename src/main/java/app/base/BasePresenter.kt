package app.base

import com.bribeza.base.BaseActivity

open class BasePresenter<V : MvpView>(private val activity: BaseActivity) {
    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    protected fun getActivity(): BaseActivity {
        return activity
    }

    /**
     * Null before attachView or after detachView, so check isViewAttached or null-check before
     * use.
     */
    protected fun getView(): V? {
        return view
    }

    fun isViewAttached(): Boolean {
        return view != null
    }
}
