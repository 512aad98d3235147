/*
 * Declares a callback for the template list and one without data for a finished delete.
 */
package app.view

import com.bribeza.bean.SMSTemplateVO

import app.base.MvpView

/**
 * Contract SmsTemplatePresenter uses to drive the template list and the bulk delete screen.
 */
interface SMSTemplateView : MvpView {
    fun showTemplates(list: List<SMSTemplateVO>)
    fun onDeleted()
}
