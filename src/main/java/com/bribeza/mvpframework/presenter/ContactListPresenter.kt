/*
 * Fetches a page of contacts and passes the outcome to the attached view. Success and error are
 * handled the same way as for the call list.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactListVO

/**
 * 联系人列表
 *
 */

class ContactListPresenter(activity: BaseActivity) : ServicePresenter(activity) {

    private fun onContactListLoaded(vo: ContactListVO) {
        if (view?.checkSubscribeList(vo) == true) {
            view?.hideLoading()
        }
    }

    /**
     * hideLoading runs before onError on failure.
     */
    private fun onContactListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    override fun showMessage(date: String, nextPage: String) {
        if (!isViewAttached()) return
        // The date argument of showMessage is ignored here, and only nextPage reaches getContacts.
        activity.subscribeDefault("getData", service.getContacts(nextPage), ::onContactListLoaded, ::onContactListError)

    }

}
