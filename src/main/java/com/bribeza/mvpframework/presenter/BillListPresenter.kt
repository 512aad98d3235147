package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import app.view.BillApi
import app.base.BasePresenter
import app.repository.BillRepository

class BillListPresenter(activity: BaseActivity) : BasePresenter<BillApi>(activity) {

    private val billModel = BillRepository()

    /**
     * Does nothing while the view is detached; date and nextPage are passed through unchanged.
     */
    fun loadBillingData(date: String, nextPage: String) {
        if (!isViewAttached()) return
        mActivity.subscribe("getBillingData", billModel.getBillingData(date, nextPage),
            { view?.showBillingData(it) },
            { view?.onError(it) })
    }
}
