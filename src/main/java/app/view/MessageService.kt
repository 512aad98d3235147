/*
 * Declares chat calls as Observables. They cover code checks, team and contact lookups, and paged
 * room messages. They also cover the dialog history between two parties, each given by telCode,
 * phone and number, for a year-month from a start time, and the last year-month of a room. Image
 * and text sends carry an smsId, and there is speech-to-text. getHttpDomain returns
 * ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.ContactItem
import com.bribeza.bean.DialogListVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SmsIdVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.TeamVO
import com.bribeza.bean.VerificationVO
import com.bribeza.greendao.entry.MessageVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface MessageService : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun verifyCode(from: String, code: String): Observable<VerificationVO>
    fun getTeam(teamId: String): Observable<TeamVO>
    fun getMessages(roomId: String, page: Int, original: Boolean): Observable<List<MessageVO>>
    fun getContact(id: String): Observable<ContactItem>
    fun getDialogs(ownTelCode: String, ownPhone: String, ownNumber: String, otherTelCode: String, otherPhone: String, otherNumber: String, ym: String, startTime: String, asRead: Boolean): Observable<DialogListVO>
    /**
     * getYearMonth and formatYearMonth return plain Strings rather than Observables, so they run
     * on the caller's thread.
     */
    fun getYearMonth(time: String): String
    fun getLastYm(roomId: String): Observable<String>
    fun formatYearMonth(time: String): String
    fun sendImage(file: ImageMediaVO, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO>
    fun sendText(text: String, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO>
    fun speechToText(url: String, language: String): Observable<SpeechToTextVO>
}
