/*
 * Loads one page of bills for a given date and passes either the bills or the error to the
 * attached BillView through the activity's subscribeDefault helper.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import app.view.BillView
import app.base.BasePresenter
import app.repository.BillRepository

class BillListPresenter(activity: BaseActivity) : BasePresenter<BillView>(activity) {

    private val billModel = BillRepository()

    fun loadBillingData(date: String, nextPage: String) {
        if (!isViewAttached()) return
        activity.subscribeDefault("getBillingData", billModel.getBills(date, nextPage),
            { view?.showBillingData(it) },
            { view?.onError(it) })
    }
}
