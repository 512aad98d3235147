/*
 * Sends verification, text, image and speech-to-text requests to the HTTP API, and reads message
 * pages from the local message database. Each method returns its source's Observable. The only
 * changes are reordering arguments and wrapping the single image in a list.
 */
package app.repository

import app.network.ApiRepository
import app.view.MessageProvider
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SmsIdVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.VerificationVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class MessageRepository2: MessageProvider{
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun verifyCode(from: String, code: String): Observable<VerificationVO> {
        return getHttpDomain().verifyFrom(from, code)
    }

    override fun sendTextSms(
        text: String,
        fromNumber: String,
        toNumber: String,
        type: String,
        smsId: String
    ): Observable<SmsIdVO> {
        // The API takes from, to, then text, while this method takes text first, so the arguments
        // are reordered here.
        return getHttpDomain().sendSms(fromNumber, toNumber, text, type, smsId)
    }

    override fun sendImageSms(
        file: ImageMediaVO,
        fromNumber: String,
        toNumber: String,
        type: String,
        smsId: String
    ): Observable<SmsIdVO> {
        // The one image is wrapped in a one-element mutable list, because the MMS call takes a
        // list of media.
        return getHttpDomain().sendMms(fromNumber, toNumber, type, smsId, mutableListOf(file))
    }

    override fun getMessages(
        roomId: String,
        page: Int,
        repair: Boolean
    ): Observable<MutableList<MessageVO>> {
        // The database is read at subscription time, not when getMessages is called, and the page
        // is emitted once as a mutable list.
        return Observable.create(object : ObservableOnSubscribe<MutableList<MessageVO>> {
            override fun subscribe(emitter: ObservableEmitter<MutableList<MessageVO>>) {
                // roomId, page and repair pass unchanged to the DAO's page query.
                val msgList: MutableList<MessageVO> = TextrApplication.getInstance().messageDaoManager.getMessagePage(roomId, page, repair).toMutableList()
                emitter.onNext(msgList)
            }
        })
    }

    override fun speechToText(url: String, language: String): Observable<SpeechToTextVO> {
        return getHttpDomain().speechToText(url, language)
    }
}
