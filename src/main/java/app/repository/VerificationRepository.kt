/*
 * Forwards SMS template listing and deletion by ids to the object from getHttpDomain(), returning
 * its Observables unchanged.
 */
package app.repository

import com.bribeza.bean.SMSTemplateListVO
import com.bribeza.bean.VerificationVO

import app.view.SmsTemplateProvider

import io.reactivex.Observable

class VerificationRepository: SmsTemplateProvider {

    fun deleteSmsTemplates(ids:String): Observable<VerificationVO> {
        return getHttpDomain().deleteByIds(ids)
    }

    fun getSmsTemplates(): Observable<SMSTemplateListVO> {
        return getHttpDomain().getSmsTemplates()
    }
}
