/*
 * Wraps calling for the app: it builds rate text for a destination, places an outgoing call
 * through the application's media manager and SIP session, formats caller details, and reports
 * finished calls to the server. Each method returns an RxJava Observable, so the work in each
 * Observable.create block runs only when someone subscribes. getCallZip and buildZip turn a rate
 * lookup into two display lines. dial checks its preconditions in a fixed order before it dials.
 * getCallInfo fills a UserProfile whose address format is later split apart by
 * ContactRepository3.searchRecentCalls.
 */
package app.repository

import android.Manifest
import app.account.UserProfile
import app.exception.CallException
import app.exception.PermissionException
import app.log.Logger
import app.network.ApiRepository
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.NumberParseException
import app.view.CallApi
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.QRatesVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.NetworkStateHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable

class CallRepository : CallApi {
    override val httpDomain: ApiRepository
        get() = super.httpDomain

    /**
     * With isUncivilized set, no rate request is made and the unlimited text from buildZip(null)
     * is emitted.
     */
    fun getCallZip(destCall: String, destTel: String, isUncivilized: Boolean): Observable<ZipVO> {
        return if (isUncivilized) {
            Observable.create { emitter -> emitter.onNext(buildZip(null)) }
        } else {
            // The first argument is the country code with the number after it. For example,
            // destTel "44" and destCall "2071234567" give "442071234567".
            TextrApplication.mApp.domain.getRates(destTel + destCall, destTel)
                .map { result -> buildZip(result) }
        }
    }

    fun dial(
        srcCall: String,
        telCode: String,
        destCall: String,
        destTel: String,
        country: String,
        destCountry: String,
        callType: String,
        activity: BaseActivity
    ): Observable<Boolean> {
        return Observable.create { emitter ->
            var callNumber = srcCall
            // An empty source number is not an error; the stream just emits false.
            if (StringUtils.isEmpty(srcCall)) {
                emitter.onNext(false)
            } else {
                // The checks run in this order, and the first one that fails ends the call: media
                // manager, SIP session, account id, network, built number.
                if (TextrApplication.mApp.mediaManager == null) {
                    emitter.onError(CallException("Service is null"))
                } else {
                    val account = TextrApplication.mApp.sipSessionManager.currentSession
                    if (account == null) {
                        emitter.onError(CallException("sipAccount has not created"))
                    } else {
                        // an account id of -1 completes without dialing
                        if (account.id != -1L) {
                            if (NetworkStateHelper.getNetworkType() == "N") {
                                emitter.onError(CallException("NO NETWORK"))
                                return@create
                            } else {
                                // The dialled string comes from FormatUtils.buildCallLogKey and
                                // uses all seven text inputs. An empty result is reported as an
                                // error and makeCall is not reached.
                                callNumber = StringUtils.buildCallLogKey(
                                    srcCall, telCode, destCall, destTel, country, destCountry, callType
                                )
                                Logger.i("call -> $callNumber")
                                if (StringUtils.isEmpty(callNumber)) {
                                    emitter.onError(CallException("call number is empty !!!"))
                                    return@create
                                }
                            }
                            // makeCall returns 1 for success, -1 when the Bluetooth connect
                            // permission is missing and 0 for failure. A null or any other value
                            // emits nothing and falls through to onComplete.
                            val result = TextrApplication.mApp.mediaManager?.makeCall(callNumber)
                            if (result != null && result == 1) {
                                emitter.onNext(true)
                            } else if (result != null && result == -1) {
                                // Throwing inside Observable.create makes RxJava pass the
                                // PermissionException to the subscriber's onError, so onComplete
                                // is not reached.
                                throw PermissionException(Manifest.permission.BLUETOOTH_CONNECT)
                            } else if (result != null && result == 0) {
                                emitter.onError(CallException("$callNumber call fail"))
                            }
                        }
                        emitter.onComplete()
                    }
                }
            }
        }
    }

    fun getCallInfo(number: String, telCode: String, country: String): Observable<UserProfile> {
        return Observable.create { emitter ->
            val userProfile = UserProfile()
            // The title is the current user's call PIN, not the callee's name.
            userProfile.title = TextrApplication.mApp.userSessionManager.currentUser.callPin
            userProfile.region = country
            var phoneNumber: PhoneNumber? = null
            try {
                val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
                // A parse failure leaves phoneNumber null. getCallInfo still emits a profile, and
                // the avatar then uses the last branch.
                phoneNumber = phoneUtil.parse("$telCode$number", userProfile.region)
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
            // The && binds tighter than ||, so any number starting with "00" is kept as typed. A
            // number starting with "011" is kept only when it has at least 12 characters.
            if (number.startsWith("00") || number.startsWith("011") && number.length >= 12) {
                userProfile.avatar = number
            } else if (number.startsWith("+")) {
                userProfile.avatar = number
            } else if (phoneNumber != null && !StringUtils.isEmpty(telCode)) {
                val countrycode = phoneNumber.countryCode
                // The parsed country code replaces telCode here, but the number keeps its spaces.
                // For example, telCode "1" and number "555 123 4567" give "(+1) 555 123 4567".
                userProfile.avatar = "(+$countrycode) $number"
            } else {
                userProfile.avatar = "(+$telCode) " + number.trim().replace(" ", "")
            }
            // The address always has one space after the code and no spaces in the number. For
            // example, "(+1) 5551234567". searchRecentCalls relies on this by taking the text
            // after the first space.
            userProfile.address = "(+$telCode) " + number.trim().replace(" ", "")
            emitter.onNext(userProfile)
            emitter.onComplete()
        }
    }


    //Call reporting interface
    fun reportCall(
        destNum: String,
        callNum: String,
        callId: String
    ): Observable<Void> {
        return httpDomain.reportCall(destNum, callNum, callId)
    }

    private fun buildZip(result: QRatesVO?): ZipVO {
        val zipVO = ZipVO()
        // A null result or a tariffId of 200 gives the unlimited text instead of a price.
        if (result != null && result.tariffId != 200) {
            // The rate is shown with five decimals, for example "...:$0.01230/...".
            zipVO.tag1 = (
                ResourceUtils.loadString(R.string.per_minute)
                        + ":$" + StringUtils.formatFiveDecimals(result.rates) + "/" + ResourceUtils.loadString(
                    R.string.minute
                )
            )
            // result.seconds is multiplied by 1000 to get milliseconds for the hours-and-minutes
            // formatter. For example, 5400 seconds becomes 5400000 ms.
            zipVO.tag2 = (
                ResourceUtils.loadString(R.string.maximum_supported_call_duration)
                        + " " + StringUtils.formatDurationHoursMinutes(
                    result.seconds * 1000L
                )
            )
        } else {
            zipVO.tag1 = (
                ResourceUtils.loadString(R.string.per_minute) + ":" + ResourceUtils.loadString(
                    R.string.uncivilized
                )
            )
            zipVO.tag2 = (
                ResourceUtils.loadString(R.string.maximum_supported_call_duration)
                        + " " + ResourceUtils.loadString(R.string.no_limited)
            )
        }
        return zipVO
    }
}
