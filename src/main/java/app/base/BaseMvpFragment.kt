/*
 * Fragment base for the MVP setup: it creates a presenter through createPresenter() and shows
 * loading through a dialog bound to the host activity. onError() sorts failures into request
 * errors and a no-network alert. Subclasses override onRequestError() to react to request errors.
 */
package app.base

import app.log.Logger
import android.os.Bundle
import android.view.View
import app.preview.AlertDialogBuilder2
import com.bribeza.R
import com.bribeza.widget.LoadingProgressDialog
import exception.ApiException
import exception.ConnectionException
import java.util.LinkedHashMap

abstract class BaseMvpFragment<T : BasePresenter<out MvpView>> : BaseFragment(), MvpView {
    private var mvpPresenter: T? = null

    /** The presenter as subclasses read it, beside getPresenter(). */
    protected val presenter: T? @JvmName("presenterValue") get() = mvpPresenter
    /**
     * This is the cache the override of clearViewCache() empties when the view is destroyed.
     */
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    abstract fun createPresenter(): T

    /**
     * super runs initView() and initData() first, so during those calls the presenter is still
     * null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mvpPresenter = createPresenter()
    }

    /**
     * Detaching drops the presenter's reference to this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mvpPresenter != null) {
            mvpPresenter!!.detachView()
        }
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Creates the presenter only if it does not exist yet, so a presenter made in onViewCreated is
     * kept.
     */
    override fun onInit() {
        super.onInit()
        if (mvpPresenter == null) {
            mvpPresenter = createPresenter()
        }
    }

    protected fun getPresenter(): T? {
        return mvpPresenter
    }

    open fun onRequestError(throwable: Throwable, code: Int, message: String) {
        Logger.error(throwable)
    }

    override fun showLoading() {
        LoadingProgressDialog.show2(getBaseActivity())
    }

    override fun hideLoading() {
        LoadingProgressDialog.dismiss(getBaseActivity())
    }

    /**
     * An ApiException passes its return code with an empty message, and a ConnectionException
     * shows the no-network alert. Any other throwable goes on with code 0, but only when it has a
     * message; otherwise nothing happens.
     */
    override fun onError(throwable: Throwable) {
        if (throwable is ApiException) {
            onRequestError(throwable, throwable.getReturnCode(), "")
        } else if (throwable is ConnectionException) {
            AlertDialogBuilder2(getBaseActivity())
                .setMessageRes(R.string.alert_no_network)
                .setPositiveButton(null)
                .setNegativeButton(null)
                .show().show()
        } else {
            val message = throwable.message
            if (message != null) {
                onRequestError(throwable, 0, message)
            }
        }
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }
}
