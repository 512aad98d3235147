/*
 * Formats call, SMS and subscription pages fetched through getHttpDomain() for display. Each list
 * method rewrites fields of every row in place inside the stream, so subscribers get the same
 * objects with phone numbers or counts already turned into text. subscribe relies on that: it
 * reads the count back out of the text that getSubscriptions produced.
 */
package app.repository

import app.view.CallService
import com.bribeza.R
import com.bribeza.bean.CallListVO
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.SmsListVO
import com.bribeza.bean.SubscribeVO
import com.bribeza.bean.Subscription
import com.bribeza.bean.SubscriptionListVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable

class CallSmsRepository : CallService {

    override fun getCalls(date: String, nextPage: String): Observable<CallListVO> {
        return getHttpDomain().getCallList(date, nextPage)
            .map { callListVO ->
                for (call in callListVO.list) {
                    // The leading plus is stripped first so that the tel-code prefix removed below
                    // lines up with the start of the string.
                    if (call.srcNum.startsWith("+")) {
                        call.srcNum = call.srcNum.substring(1)
                    }
                    if (call.destNum.startsWith("+")) {
                        call.destNum = call.destNum.substring(1)
                    }
                    // The first code-length characters are replaced by a bracketed code, e.g.
                    // "+861234567" with code "86" becomes "861234567", then "(+86)1234567"; a
                    // number shorter than its code makes substring throw.
                    if (!StringUtils.isEmpty(call.srcTelCode)) {
                        val code = call.srcTelCode
                        val num = call.srcNum.substring(call.srcTelCode.length)
                        call.srcNum = "(+$code)$num"
                    }
                    if (!StringUtils.isEmpty(call.destTelCode)) {
                        val code = call.destTelCode
                        val num = call.destNum.substring(call.destTelCode.length)
                        call.destNum = "(+$code)$num"
                    }
                }
                callListVO
            }
    }

    override fun getSubscriptions(
        date: String,
        nextPage: String
    ): Observable<SubscriptionListVO> {
        return getHttpDomain().getSubScriptions(date, nextPage)
            .doOnNext { vo ->
                for (subscription in vo.list) {
                    // The same row objects are passed on, with count replaced by the resource text
                    // and its {value} placeholder filled with the old count.
                    subscription.count = ResourceUtils.loadString(
                        R.string.subscription_count
                    ).replace("{value}", subscription.count)
                }
            }
    }

    override fun getSms(date: String, nextPage: String): Observable<SmsListVO> {
        return getHttpDomain().getSmsList(date, nextPage)
            .map { smsVO ->
                for (sms in smsVO.list) {
                    // This is the same bracketed rewrite as for calls, but no leading plus is
                    // removed first.
                    if (!StringUtils.isEmpty(sms.toTelCode)) {
                        val code = sms.toTelCode
                        val num = sms.to.substring(sms.toTelCode.length)
                        sms.to = "(+$code)$num"
                    }
                    if (!StringUtils.isEmpty(sms.fromTelCode)) {
                        val code = sms.fromTelCode
                        val num = sms.from.substring(sms.fromTelCode.length)
                        sms.from = "(+$code)$num"
                    }
                }
                smsVO
            }
    }

    /**
     * Example: count "3 user(s)" keeps "3" and sends 3; with no digits, toInt throws and the
     * stream errors. The server reply is swapped for a new SubscribeVO holding the success string.
     */
    override fun subscribe(
        subscription: Subscription
    ): Observable<SubscribeVO> {
        // The row's count was made "{value} user(s)" by getSubscriptions; its digits are the count.
        return getHttpDomain().subscribeNumber(subscription.number, subscription.telCode, subscription.planId, "", "", "",
            subscription.count.filter { it.isDigit() }.toInt(), 0)
            .map { SubscribeVO().apply { subHint = ResourceUtils.loadString(R.string.success) } }
    }

    override fun getContacts(nextPage: String): Observable<ContactListVO> {
        return getHttpDomain().getContacts(nextPage)
    }

}
