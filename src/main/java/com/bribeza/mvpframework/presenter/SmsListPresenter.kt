package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.SmsListVO
import app.view.SubscribeView

class SmsListPresenter(activity: BaseActivity) : ServicePresenter(activity) {

    override fun showMessage(date: String, nextPage: String) {
        if (!isViewAttached()) {
            return
        }
        activity.subscribeDefault("getData", service.getSms(date, nextPage),
                { smsListVO: SmsListVO ->
                    if (view is SubscribeView) {
                        // hideLoading runs only when checkSubscribeList accepts the page. If view
                        // is not a SubscribeView, a successful load calls nothing on it.
                        if ((view as SubscribeView).checkSubscribeList(smsListVO)) {
                            view?.hideLoading()

                        }
                    }
                },
                { throwable: Throwable ->
                    view?.hideLoading()
                    view?.onError(throwable)
                })
    }

}
