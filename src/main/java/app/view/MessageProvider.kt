/*
 * Declares chat calls as Observables. They cover code verification, text and image sends that
 * carry a caller-chosen smsId, paged room messages with a repair flag, and speech-to-text of a URL
 * in a given language. getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SmsIdVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.VerificationVO
import com.bribeza.greendao.entry.MessageVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface MessageProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun verifyCode(from: String, code: String): Observable<VerificationVO>
    fun sendTextSms(text: String, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO>
    fun sendImageSms(file: ImageMediaVO, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO>
    fun getMessages(roomId: String, page: Int, repair: Boolean): Observable<MutableList<MessageVO>>
    fun speechToText(url: String, language: String): Observable<SpeechToTextVO>
}
