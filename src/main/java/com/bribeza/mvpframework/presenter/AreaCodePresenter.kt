/*
 * Loads area-code data through AreaCodeRepository and passes the results to the attached
 * AreaCodeView. Two separate requests follow the same path: the area-code tree, and the numbers
 * for one area code. Each returns early when no view is attached and shows loading before
 * subscribing through the activity. Both callbacks hide loading, then hand either the data or the
 * Throwable to the view.
 */
package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import app.repository.AreaCodeRepository
import app.view.AreaCodeView
import com.bribeza.base.BaseActivity
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.CanSubscribeNumVO

class AreaCodePresenter(activity: BaseActivity) :
    BasePresenter<AreaCodeView>(activity) {
    private val repository = AreaCodeRepository()

    fun loadAreaCodes() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        // The tree is always requested for the fixed region code "US", whatever screen calls this.
        activity.subscribeDefault("getAreaCode", repository.getAreaCodeTree("US"),
            { data: AreaCodeTreeVO -> this.onAreaCodeTreeSuccess(data) },
            { e: Throwable -> this.onAreaCodeTreeError(e) })
    }

    private fun onAreaCodeTreeSuccess(areaCodeTreeVO: AreaCodeTreeVO) {
        view?.hideLoading()
        view?.showAreaCodeTree(areaCodeTreeVO)
    }

    private fun onAreaCodeTreeError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    fun loadNumbersByAreaCode(areaCode: Int) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        activity.subscribeDefault("getNumberListByAreaCode",repository.getCanSubscribeNum(areaCode),
                { data: CanSubscribeNumVO -> this.onNumberListSuccess(data) },
                { e: Throwable -> this.onNumberListError(e) }
        )
    }

    private fun onNumberListSuccess(subscribeNumberList: CanSubscribeNumVO) {
        view?.hideLoading()
        view?.showNumberList(subscribeNumberList)
    }

    private fun onNumberListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }
}
