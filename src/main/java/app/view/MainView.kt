package app.view

import app.base.MvpView

/**
 * Contract HandshakePresenter drives on the main screen: a finished handshake, after which the
 * main screen rechecks the account's own numbers.
 */
interface MainView : MvpView {
    fun onHandShakeSuccess() {
        refreshNumberList()
    }

    fun refreshNumberList()
}
