/*
 * Ties a presenter's lifetime to the activity: it is made in onCreate and detached in onDestroy.
 * The MvpView loading callbacks go to a shared progress dialog, and errors go to BaseActivity's
 * request error handling.
 */
package com.bribeza.base

import android.os.Bundle
import app.base.BasePresenter
import app.base.MvpView
import com.coorchice.library.SuperTextView
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.OperationHolder

/**
 * An activity with a presenter. The presenter is created before the layout is set, so
 * initViews can already use it; initData runs once the views are built.
 */
abstract class BaseMvpActivity<P : BasePresenter<out MvpView>> : BaseActivity(), MvpView {
    private var mvpPresenter: P? = null

    abstract fun createPresenter(): P?

    fun getPresenter(): P? = mvpPresenter

    /**
     * The JvmName annotations give these property getters distinct JVM names. Without them they
     * would clash with getPresenter, getStatusBar and the other same-signature methods.
     */
    var presenter: P? @JvmName("presenterValue") get() = mvpPresenter
        set(value) { mvpPresenter = value }

    val mPresenter: P? @JvmName("mPresenterValue") get() = mvpPresenter

    val statusBar: SuperTextView? @JvmName("statusBarValue") get() = getStatusBar()

    val operationHolder: OperationHolder? @JvmName("operationHolderValue") get() = getOperationHolder()

    val requiredBundle: Bundle @JvmName("requiredBundleValue") get() = getRequiredBundle()

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        mvpPresenter = createPresenter()
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches only after super.onDestroy has run. The safe call tolerates createPresenter
        // having returned null.
        mvpPresenter?.detachView()
    }

    override fun showLoading() {
        LoadingProgressDialog.show2(this)
    }

    override fun hideLoading() {
        LoadingProgressDialog.dismiss(this)
    }

    override fun onError(throwable: Throwable) {
        handleRequestError(throwable)
    }
}
