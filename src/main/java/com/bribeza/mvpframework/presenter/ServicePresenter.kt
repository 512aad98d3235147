/*
 * Abstract base presenter for SubscribeView that also implements MessageView and gives subclasses
 * a shared CallSmsRepository.
 */
package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import com.bribeza.base.BaseActivity
import app.view.MessageView
import app.view.SubscribeView
import app.repository.CallSmsRepository

abstract class ServicePresenter(activity: BaseActivity) : BasePresenter<SubscribeView>(activity), MessageView {

    protected val service = CallSmsRepository()

}
