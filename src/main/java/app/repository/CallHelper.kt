/*
 * Wraps three call steps as Observables that run only when subscribed: placing a call through the
 * application's media manager, building a UserProfile that describes a dialed number, and building
 * two rate display tags. Placing a call reads shared application state (media manager, current SIP
 * session, network type), so results can differ between subscriptions.
 */
package app.repository

import android.Manifest

import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.QRatesVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.AppConfig
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils

import app.account.UserProfile

import app.message.UserSettingsPrefs

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import app.exception.CallException
import app.exception.PermissionException

/**
 * 呼叫处理器，处理呼叫前的网络状态判断、呼叫参数构建与呼叫发起
 */
public class CallHelper {
    /**
     * 拨号
     */
    fun callNumber(telCode:String, number: String, sourceNumber:String,
                   sourceType:Int, activity: BaseActivity): Observable<Boolean> {
        // Checks run in a fixed order and each one stops further work: an empty number emits false
        // and returns, a missing media manager or session errors, and a session id of -1 completes
        // without any value.
        return Observable.create { emitter ->
            if (StringUtils.isEmpty(number)){
                emitter.onNext(false)
                return@create
            }

            if (TextrApplication.app.mediaManager == null){
                emitter.onError(CallException("pjsua2Service is null"))
                return@create
            }

            //最好判断下账号在不在
            val sipAccount = TextrApplication.app.sipSessionManager.currentSession
            if (null == sipAccount) {
                emitter.onError(CallException("sipAccount has not created"))
                return@create
            }

            if (null != sipAccount.id && sipAccount.id == -1L) {
                emitter.onComplete()
                return@create
            }

            // With network type "N" the call errors before any record key is built; otherwise the
            // key from buildRecordKey must be non-empty or the call errors.
            val recordKey = if (AppConfig.getNetworkType() == "N") {
                emitter.onError(CallException("NO NETWORK"))
                return@create
            }else{
                val key = StringUtils.buildRecordKey(telCode, number, sourceNumber, sourceType)
                if (StringUtils.isEmpty(key)){
                    emitter.onError(CallException("call number is empty !!!"))
                    return@create
                }
                key
            }

            // The makeCall result picks the outcome: 1 emits true, -1 throws PermissionException
            // for BLUETOOTH_CONNECT (Observable.create delivers a thrown exception through
            // onError), 0 errors with the record key, and null or any other value only completes.
            val result = TextrApplication.app.mediaManager?.makeCall(recordKey)
            if (null != result && result == 1) {//拨打电话
                emitter.onNext(true)
            } else if (null != result && result == -1) {
                //没有蓝牙权限
                throw PermissionException(Manifest.permission.BLUETOOTH_CONNECT)
            } else if (null != result && result == 0) {
                emitter.onError(CallException("$recordKey call fail"))
            }
            emitter.onComplete()
        }
    }

    /**
     * 根据区号和号码构建通话资料
     */
    fun getNumberInfo(telCode:String,number: String): Observable<UserProfile> {
        return Observable.create(ObservableOnSubscribe<UserProfile>{ emitter->
            val iUserProfile = UserProfile()
            iUserProfile.setTitle(TextrApplication.app.userSessionManager.currentUser.callPin)

            val country = CountryUtils.findCountryByShortName(UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY)
            // The region (destination country) gets the upper-cased short country name when the dial code matches
            // the selected country. Otherwise it gets the raw selected-country setting.
            if(country.telCode == telCode){
                iUserProfile.setRegion(country.shortName.uppercase())
            } else {
                // The setting is read again after selectCountryByTelCode runs, so the region takes
                // whatever MY_SELECT_COUNTRY holds after that call.
                CountryUtils.selectCountryByTelCode(telCode)
                iUserProfile.setRegion( UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY)
            }
            // Numbers starting with 00, or starting with 011 and at least 12 characters long, are
            // shown unchanged; any other gets the code prefix, e.g. telCode 1 and 5551234 give
            // "(+1) 5551234".
            if (number.startsWith("00") || (number.startsWith("011") && number.length >= 12)){
                iUserProfile.setAvatar(number)
            }else{
                iUserProfile.setAvatar( "(+${telCode}) ${number}")
            }
            // The address always carries the prefix and drops every space, e.g. telCode 1 and "
            // 555 1234" give "(+1) 5551234".
            iUserProfile.setAddress( "(+${telCode}) ${number.trim().replace(" ", "")}")
            emitter.onNext(iUserProfile)
            emitter.onComplete()
        })
    }

    /**
     * 获取电话费标签
     */
    fun getRateTags(qRatesVO: QRatesVO):Observable<ZipVO>{
        // A tariffId of 200 gets fixed label text with no rate or duration; any other tariff shows
        // the rate from formatFiveDecimals per minute and the billed duration, with seconds turned
        // into milliseconds for the formatter.
        return Observable.create ({ emitter ->
            val zipVO = ZipVO()
            if (qRatesVO.tariffId == 200){
                zipVO.tag1 = (ResourceUtils.loadString(R.string.calc_per_second) + ResourceUtils.loadString(R.string.per_min))
                zipVO.tag2 = (ResourceUtils.loadString(R.string.quick_call_billed) + " " + ResourceUtils.loadString(R.string.start))
            }else{
                zipVO.tag1 = (ResourceUtils.loadString(R.string.calc_per_second)
                        + StringUtils.formatFiveDecimals(qRatesVO.rates) + "/" + ResourceUtils.loadString(R.string.min))
                zipVO.tag2 = (ResourceUtils.loadString(R.string.quick_call_billed)
                        + " " + StringUtils.formatDurationHoursMinutes(qRatesVO.seconds*1000L))
            }
            emitter.onNext(zipVO)
            emitter.onComplete()
        })
    }
}
