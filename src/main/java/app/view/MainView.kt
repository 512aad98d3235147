/*
 * Declares a single callback, which refreshes the number list.
 */
package app.view

import app.base.MvpView

/**
 * The home screen as its handshake presenter drives it: after a handshake succeeds it refreshes
 * the account's number list.
 */
interface MainView : MvpView {
    fun refreshNumberList()
}
