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
        view?.hideLoading()
        // Deletion goes through getVerification with the ids string. On failure only onError runs,
        // without showLoading.
        activity.subscribeDefault("deleteSmsTemplate", smsTemplateRepository.getVerification(ids),
                { onNext: VerificationVO? ->
                    view?.showLoading()
                    view?.onDeleted()
                },
                { throwable: Throwable -> view?.onError(throwable) })
    }

    fun loadSmsTemplates() {
        if (!isViewAttached) {
            return
        }
        view?.hideLoading()

        // Uses subscribeCompat with a trailing true flag. showLoading runs only on success.
        activity.subscribeCompat("getSmsTemplateList", smsTemplateRepository.getSmsTemplates(),
                { onSuccess: SMSTemplateListVO ->
                    view?.showLoading()
                    view?.showTemplates(onSuccess.list)
                },
                { throwable: Throwable -> view?.onError(throwable) }, true)
    }
}
