/*
 * View contract that shows one subscription item and checks a generic ListVO, returning a Boolean
 * and declaring ParseException.
 */
package app.view

import com.bribeza.bean.ListVO
import com.bribeza.bean.SubscribeVO

import java.text.ParseException

import app.base.MvpView

interface SubscribeView: MvpView {
    fun showSubscribe(item:SubscribeVO)
    @Throws(ParseException::class)
    fun <T> checkSubscribeList(it:ListVO<T>):Boolean
}
