/*
 * Drives the dialer screen by running work through the activity's subscribe helpers and sending
 * the results to the DialerView. Number parsing and loading the most recent call can both
 * overwrite the selected country saved in UserSettingsPrefs, and loadClosestRecent then triggers
 * loadCountryInfo so the view picks up that country. setCallTarget stores the caller's name, code
 * and number, which queryRates later reads, so it must be called before a rate query. Most loaders
 * return early when no view is attached, and every callback reaches the view through a null-safe
 * call.
 */
package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.FormatUtils as StringUtil
import app.view.DialerView
import app.account.UserProfile
import io.reactivex.Observable
import app.log.Logger
import app.repository.ContactRepository3
import io.reactivex.android.schedulers.AndroidSchedulers
import app.message.UserSettingsPrefs

class CallPresenter(activity: BaseActivity) : BasePresenter<DialerView>(activity) {

    /**
     * Each presenter builds its own repository, and every recent, contact, balance, rate and
     * country query goes through it.
     */
    private val repo = ContactRepository3()
    /**
     * The caller's identity as stored by setCallTarget; queryRates joins telCode and number into
     * the caller number and copies myName into the returned call info.
     */
    private var telCode: String = ""
    private var number: String = ""
    private var myName = ""

    fun analyzeNum(num: String) {
        activity.subscribeDefault("analyzeNum", Observable.create<ZipVO> { emitter ->
            val number = num.replace(" ", "").replace("+", "")
            // Spaces and plus signs are removed first, so "+1 234" becomes "1234". A blank result
            // throws inside create, which sends it to onError, where it is only logged.
            if(StringUtil.isEmpty(number)) throw IllegalStateException("analyzeNum empty: $num")
            val zipVo = ZipVO()
            //思路是接遍历countries然后找出最贴近的telCode
            val countries = CountryUtils.getCountryList()
            var tempCountry = CountryInfo()
            // The longest matching prefix wins: for "1234" with country codes "1" and "12", both
            // match, but "12" replaces "1" because it is strictly longer.
            for (country in countries) {
                if(number.startsWith(country.telCode)) {
                    if(country.telCode.length > tempCountry.telCode.length) {
                        tempCountry = country
                    }
                }
            }

            // A non-empty shortName marks a matched country, and matching also saves it as the
            // user's selected country.
            if (!StringUtil.isEmpty(tempCountry.shortName)) {
                val settingsInfo = UserSettingsPrefs.getUserSettingsInfo()
                settingsInfo.MY_SELECT_COUNTRY = tempCountry.shortName
                UserSettingsPrefs.saveUserSettingsInfo(settingsInfo)
                zipVo.tag1 = tempCountry.telCode
                // Splits the number at the end of the code, so "12" and "1234" give tag1 "12" and
                // tag2 "34". In the else branch tag2 is never set.
                zipVo.tag2 = number.substring(tempCountry.telCode.length)
            } else {
                zipVo.tag1 = number
            }
            emitter.onNext(zipVo)
        },
                onNext = { v -> view?.showCallTarget(v.tag1, v.tag2) },
                onError = { e -> Logger.error(e) }
        )
    }

    fun checkBalance() {
        // There is no attached-view guard here, so the callbacks still run after the view
        // detaches, and the null-safe calls then do nothing.
        activity.subscribeDefault("checkBalance", repo.getBalance(), {
                    Logger.info("查询电话余额成功")
                    view?.hideLoading()
                    view?.showBalanceText(it)
                }, {
                    Logger.info("查询电话余额失败")
                    view?.hideLoading()
                    view?.onError(it)
                })
    }

    fun deleteRecentHistory(r: UserProfile) {
        if(!isViewAttached) return
        view?.showLoading()
        activity.subscribeDefault("deleteRecentHistory", Observable.create<Any> { emitter ->
            TextrApplication.mApp.recentManager.delete(r)
            emitter.onNext(Any())
        },
                onNext = {
                    view?.hideLoading()
                },
                onError = {
                    view?.hideLoading()
                    Logger.error(it)
                }
        )
    }

    fun loadAllRecent() {
        if(!isViewAttached) return
        // Results are moved to the main thread before they reach the view.
        val o = repo.getAllRecent().observeOn(AndroidSchedulers.mainThread())
        activity.subscribeCompat("getAllRecent", o,
                { r -> view?.showRecents(r) },
                { e -> Logger.error(e) },
                spec = true
        )
    }

    /**
     * 最近联系人第一个
     */
    fun loadClosestRecent() {
        if(!isViewAttached) return
        //从最近联系人找到电话拨打的正确地区
        val o = repo.getAllRecent()
                .map {
                    // An empty history becomes an error that reaches view.onError instead of a
                    // value.
                    if (it.isEmpty()) throw IllegalStateException("no recent call")
                    val lastCall = it[0]
                    val phone = lastCall.address
                    // Takes the text after the first ") " as the number, so "(+1) 5550100" gives
                    // "5550100". An address without that separator yields an empty string.
                    val number = if (phone.contains(") ")) phone.split(") ")[1] else ""
                    val settingsInfo = UserSettingsPrefs.getUserSettingsInfo()
                    // The preference is written only when the last call's region differs from the
                    // saved one, which avoids a needless save.
                    if (settingsInfo.MY_SELECT_COUNTRY != lastCall.region) {
                        settingsInfo.MY_SELECT_COUNTRY = lastCall.region
                        UserSettingsPrefs.saveUserSettingsInfo(settingsInfo)
                    }
                    number
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext { loadCountryInfo() }
        // doAfterNext runs loadCountryInfo on the main thread after setClosestRecent, once the map
        // step may have saved a new region, so the country info shown follows that region.
        activity.subscribeDefault("getClosestRecent", o,
                onNext = { r -> view?.setClosestRecent(r) },
                onError = { e -> view?.onError(e) }
        )
    }

    fun loadContactInfo(contactId: String) {
        if(!isViewAttached) return
        view?.showLoading()
        activity.subscribeCompat("getContactInfo", repo.getContact(contactId),
                { r -> view?.hideLoading()
                    view?.showContactInfo(r) },
                { e -> view?.hideLoading()
                    view?.onError(e) },
                spec = true
        )
    }

    fun loadCountryInfo() {
        if(!isViewAttached) return
        activity.subscribeDefault("getCountryInfo", repo.getCountryInfo(),
                onNext = { info -> view?.showCountryInfo(info) },
                onError = { e -> Logger.error(e) }
        )
    }

    fun checkIfOwner() {
        if(!isViewAttached) return
        // The owner check is evaluated at once, when the call is made, and the role must equal
        // "Owner" exactly.
        activity.subscribeDefault("ifIsOwner", Observable.just(TextrApplication.mApp.cacheDaoManager.getHandShaking().role == "Owner"),
                onNext = { isOwner -> view?.setOwner(isOwner) },
                onError = { e ->
                    view?.setOwner(false)
                    Logger.error(e)
                }
        )
    }

    /**
     * 查询拨打电话费用
     * 设置callInfo
     */
    fun queryRates(toCallNumber: String, toCallTelCode: String, tryCall: Boolean) {
        if(!isViewAttached) return
        view?.showLoading()
        // The caller number is telCode followed by number, both taken from setCallTarget. Before
        // that call they hold their initial values.
        activity.subscribeDefault("qRates", repo.getRates(toCallNumber, toCallTelCode, "$telCode$number"),
                onNext = { callInfo -> view?.hideLoading()
                    callInfo?.myName = myName
                    view?.showQRates(callInfo, telCode, telCode + number, tryCall) },
                onError = { e -> view?.hideLoading()
                    view?.onError(e) }
        )
    }

    fun searchRecent(q: String) {
        if(!isViewAttached) return
        activity.subscribeDefault("searchRecent", repo.searchRecentCalls(q),
                onNext = { list -> view?.showSearchResults(list) },
                onError = { e -> view?.onError(e) }
        )
    }

    /**
     * Only stores values for later calls; nothing is requested here.
     */
    fun setCallTarget(name: String, telCode: String, number: String) {
        myName = name
        this.telCode = telCode
        this.number = number
    }

}
