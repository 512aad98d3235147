/*
 * Loads and renews virtual phone subscriptions through the inherited service and reports results
 * and errors to the view.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.Subscription

class VirtualPhoneSubscribePresenter(activity: BaseActivity) : ServicePresenter(activity) {
    override fun showMessage(date: String, nextPage: String) {
        if (!isViewAttached()) return
        activity.subscribeDefault("getData",
                service.getSubscriptions(date, nextPage), {
            // Loading is hidden only when checkSubscribeList returns true. A detached view gives
            // null, so the indicator stays.
            if (view?.checkSubscribeList(it) == true) {
                view?.apply { hideLoading() }
            }
        }, {
            view?.apply { hideLoading() }
            view?.onError(it)
        })
    }

    /**
     * Unlike showMessage, this has no isViewAttached check.
     */
    fun reSubscribeVirtualPhone(subscription: Subscription) {
        activity.subscribeDefault("reSubVirtualPhone",
                service.subscribe(subscription), {
            view?.showSubscribe(it)
            view?.apply { hideLoading() }
        }, {
            view?.apply { hideLoading() }
            view?.onError(it)
        })
    }
}
