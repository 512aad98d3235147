/*
 * Serves chat data for MessageService from two places: network calls through getHttpDomain() and
 * the local store in TextrApplication.app.messageDaoManager. getDialogs joins the two by saving
 * each fetched dialog locally and attaching the saved messages to the network result. getMessages
 * and getLastYm read only the local store, and the year-month helpers turn timestamps into month
 * strings.
 */
package app.repository

import app.view.MessageService
import com.bribeza.bean.ContactItem
import com.bribeza.bean.DialogListVO
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.SmsIdVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.TeamVO
import com.bribeza.bean.VerificationVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageRepository : MessageService {

    override fun verifyCode(from: String, code: String): Observable<VerificationVO> {
        return getHttpDomain().verifyFrom(from, code)
    }

    override fun getTeam(teamId: String): Observable<TeamVO> {
        return getHttpDomain().switchTeam(teamId)
    }

    override fun getMessages(
        roomId: String,
        page: Int,
        original: Boolean
    ): Observable<List<MessageVO>> {
        // Reads the requested page from the local store on the subscribing thread and emits it as
        // a single item.
        return Observable.create<List<MessageVO>> { emitter ->
            emitter.onNext(TextrApplication.app.messageDaoManager
                .getMessagePage(roomId, page, original))
        }
    }

    override fun getContact(id: String): Observable<ContactItem> {
        return getHttpDomain().getContact(id)
    }

    override fun getDialogs(
            ownTelCode: String,
            ownPhone: String,
            ownNumber: String,
            otherTelCode: String,
            otherPhone: String,
            otherNumber: String,
            ym: String,
            startTime: String,
            asRead: Boolean
    ): Observable<DialogListVO> {
        // Only ownNumber, otherNumber, ym and startTime go to the server. The tel codes, phones
        // and asRead are used only when saving each dialog locally.
        return getHttpDomain().getDialogList(ownNumber, otherNumber, ym, startTime)
            .map { vo ->
                for (dialog in vo.list) {
                    val messageInfo =
                            TextrApplication.app.messageDaoManager.saveDialog(
                                    dialog,
                                    ownTelCode, ownPhone, ownNumber,
                                    otherTelCode, otherPhone, otherNumber,
                                    asRead
                            )
                    // A dialog whose save returns null adds nothing. One rebuilt save is enough to
                    // mark the whole result hasRebuild, and saved messages are appended in server
                    // order.
                    if (messageInfo != null) {
                        if (messageInfo.hasRebuild) {
                            vo.hasRebuild = true
                        }
                        vo.messageList += messageInfo.msg
                    }
                }
                vo
            }
    }


    @Throws(ParseException::class)
    override fun getYearMonth(time: String): String {
        return StringUtils.getPreviousMonth(time)
    }

    override fun getLastYm(roomId: String): Observable<String> {
        return Observable.create<String> { emitter ->
            val ym = TextrApplication.app
                .messageDaoManager.getFirstMonth(roomId)
            // With an empty month, the thrown exception reaches subscribers as onError rather than
            // as an emitted value.
            if (StringUtils.isEmpty(ym)) {
                throw IllegalStateException("get last ym error")
            }
            else {
                emitter.onNext(ym)
            }
        }
    }

    override fun formatYearMonth(time: String): String {
        // Locale.US keeps the "yyyy-MM" output in ASCII digits whatever the device locale. The
        // input is first parsed to epoch milliseconds by StringUtils.parseDateToMillis.
        return SimpleDateFormat("yyyy-MM", Locale.US)
            .format(Date(StringUtils.parseDateToMillis(time)))
    }

    override fun sendImage(
        file: ImageMediaVO,
        fromNumber: String,
        toNumber: String,
        type: String,
        smsId: String
    ): Observable<SmsIdVO> {
        // The single image is wrapped in a one-element list for sendMms.
        return getHttpDomain()
            .sendMms(fromNumber, toNumber, type, smsId, mutableListOf<ImageMediaVO>(file))
    }

    override fun sendText(
        text: String,
        fromNumber: String,
        toNumber: String,
        type: String,
        smsId: String
    ): Observable<SmsIdVO> {
        // sendSms takes the text third, after both numbers, unlike this method's parameter order.
        return getHttpDomain().sendSms(fromNumber, toNumber, text, type, smsId)
    }

    override fun speechToText(url: String, language: String): Observable<SpeechToTextVO> {
        return getHttpDomain().speechToText(url, language)
    }




}
