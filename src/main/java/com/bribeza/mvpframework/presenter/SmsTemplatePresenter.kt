/*
 * Deletes and loads SMS templates for an SMSTemplateView through the repository imported under the
 * SmsTemplateRepository alias. Each method returns early when no view is attached, shows loading,
 * and hides it in both the success and the error callback before reporting.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.SMSTemplateListVO
import com.bribeza.bean.VerificationVO
import app.base.BasePresenter
import app.repository.VerificationRepository as SmsTemplateRepository
import app.view.SMSTemplateView

class SmsTemplatePresenter(activity: BaseActivity) : BasePresenter<SMSTemplateView>(activity) {

    private val smsTemplateRepository: SmsTemplateRepository = SmsTemplateRepository()

    fun deleteSmsTemplate(ids: String) {
        if (!isViewAttached) {
            return
        }
        view?.showLoading()
        // Deletion goes through deleteSmsTemplates with the ids string.
        activity.subscribeDefault("deleteSmsTemplate", smsTemplateRepository.deleteSmsTemplates(ids),
                { onNext: VerificationVO? ->
                    view?.hideLoading()
                    // The returned VerificationVO is ignored; the view only learns that the
                    // deletion succeeded.
                    view?.onDeleted()
                },
                { throwable: Throwable -> view?.hideLoading()
                    view?.onError(throwable) })
    }

    fun loadSmsTemplates() {
        if (!isViewAttached) {
            return
        }
        view?.showLoading()

        // Uses subscribeCompat with a trailing true flag.
        activity.subscribeCompat("getSmsTemplateList", smsTemplateRepository.getSmsTemplates(),
                { onSuccess: SMSTemplateListVO ->
                    view?.hideLoading()
                    // Only the list field of the response reaches the view.
                    view?.showTemplates(onSuccess.list)
                },
                { throwable: Throwable -> view?.hideLoading()
                    view?.onError(throwable) }, true)
    }
}
