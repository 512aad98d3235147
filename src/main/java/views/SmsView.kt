/*
 * Lists the callbacks a presenter uses to push the conversation list and the missed-call count to
 * its screen.
 */
package views

import com.bribeza.bean.SmsVOList

import app.base.MvpView

/**
 * Contract for the conversation list: the rooms (or search results) and the missed-call count.
 */
interface SmsView : MvpView {
    fun showSmsList(list: SmsVOList, isSearch: Boolean)
    fun showMissCallCount(count: Int)
}
