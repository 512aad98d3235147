/*
 * Drives the SMS list screen: an initial located list, the chat list, search and the missed-call
 * count, each through a keyed subscription on the activity. loadLocateSmsOnStart posts the unread
 * total, lets the view show the list and then starts loadChatList. A failure also falls back to
 * loadChatList, so the chat list is requested in both cases.
 */
package com.bribeza.mvpframework.presenter

import app.message.UserSettingsPrefs
import app.repository.SmsListRepository
import views.SmsView
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SmsVO
import com.bribeza.bean.SmsVOList
import com.bribeza.init.TextrApplication
import io.reactivex.Observable
import event.NewMessageEvent
import app.base.BasePresenter
import org.greenrobot.eventbus.EventBus

/**
 * 短信
 *
 */
class SmsPresenter(activity: BaseActivity) : BasePresenter<SmsView>(activity) {

    private val model: SmsListRepository = SmsListRepository()

    private fun onChatListPrefetched(list: SmsVOList) {
        postUnreadCount(list.list)
    }

    private fun onChatListLoaded(list: SmsVOList) {
        view?.showSmsList(list, false)
        view?.hideLoading()
    }

    private fun onChatListError(e: Throwable) {
        view?.onError(e)
        view?.hideLoading()
    }

    fun searchSms(q: String) {
        if (!isViewAttached) return
        // The previous search key is disposed before a new search subscribes under the same key.
        activity.disposeObserver("searchSMS")
        val o = model.searchSmsList(q)
        activity.subscribeDefault("searchSMS", o, ::onSearchResultLoaded, ::onSearchError)
    }

    private fun onSearchResultLoaded(list: SmsVOList) {
        // true marks the list as search results, while the other loads pass false.
        view?.showSmsList(list, true)
    }

    private fun onSearchError(e: Throwable) {
        view?.onError(e)
    }

    /**
     * Sums newMessageCount over the list and posts the total on the default EventBus. For counts
     * 2, 0 and 5 it posts 7, and an empty list posts 0.
     */
    private fun postUnreadCount(list: List<SmsVO>) {
        var count = 0
        list.forEach { count += it.newMessageCount }
        EventBus.getDefault().post(NewMessageEvent(count))
    }


    fun loadMissCallCount() {
        if (!isViewAttached) return
        // Observable.fromCallable counts on subscription, inside the stream, so an exception
        // thrown here reaches onMissCallCountError.
        val o = Observable.fromCallable { TextrApplication.getInstance().recentManager.getMissCallCount(UserSettingsPrefs.getCurrentAccount()) }
        activity.subscribeDefault("getMissCallCount", o, ::onMissCallCountLoaded, ::onMissCallCountError)
    }

    private fun onMissCallCountLoaded(integer: Int) {
        view?.showMissCallCount(integer)
    }

    private fun onMissCallCountError(e: Throwable) {
        view?.onError(e)
    }

    /**
     * 定位短信
     */
    fun loadLocateSmsOnStart() {
        if (!isViewAttached) return
        view?.showLoading()
        // doOnNext runs before the subscriber sees the list and doAfterNext runs after it. So the
        // unread event precedes showSmsList, and the chat list load follows it.
        val o = model.getSmsList().doOnNext { list: SmsVOList ->
                    onLocateSmsPrefetched(list)
                }.doAfterNext { list: SmsVOList ->
                    onLocateSmsAfterNext(list)
        }

        activity.subscribeDefault("getLocateSmsListOnStart", o, ::onLocateSmsLoaded, ::onLocateSmsError)
    }

    private fun onLocateSmsPrefetched(list: SmsVOList) {
        postUnreadCount(list.list)
    }

    private fun onLocateSmsAfterNext(list: SmsVOList) {
        loadChatList()
    }

    private fun onLocateSmsLoaded(list: SmsVOList) {
        // When shoulderHideLoading is false, the loader stays up until the chat list load succeeds
        // or fails.
        if (list.shoulderHideLoading) view?.hideLoading()
        view?.showSmsList(list, false)
    }

    private fun onLocateSmsError(e: Throwable) {
        view?.onError(e)
        loadChatList()
    }


    private fun loadChatList() {
        val o = model.getChatList().doOnNext { list: SmsVOList ->
            onChatListPrefetched(list)
        }
        activity.subscribeDefault("getChatListByDate", o, ::onChatListLoaded, ::onChatListError)

    }


}
