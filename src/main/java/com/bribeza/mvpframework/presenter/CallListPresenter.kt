/*
 * Fetches a page of call records for a date and page token, and hands the outcome to the attached
 * view.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.CallListVO

/**
 * 获取通话记录列表
 *
 */
class CallListPresenter(activity: BaseActivity) : ServicePresenter(activity) {
    private fun onCallListLoaded(vo: CallListVO) {
        // Loading is hidden only when checkSubscribeList returns true. A false result or a
        // detached view leaves the loader showing.
        if (view?.checkSubscribeList(vo) == true) {
            view?.hideLoading()
        }
    }

    /**
     * hideLoading runs before onError on failure.
     */
    private fun onCallListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    override fun showMessage(date: String, nextPage: String) {
        if (!isViewAttached()) return
        activity.subscribeDefault(
            "getData",
            service.getCalls(date, nextPage),
            ::onCallListLoaded,
            ::onCallListError
        )
    }


}
