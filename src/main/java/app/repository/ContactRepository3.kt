/*
 * Supplies data for the contacts and recent calls screens. It reads the selected country from
 * preferences, the recent list from the application's recent manager, and the balance, contact
 * details and rates from the HTTP domain. getBalance turns the raw balance string into a two-line,
 * two-size SpannableString. searchRecentCalls filters the output of getAllRecent by matching the
 * number inside each stored address.
 */
package app.repository

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import app.account.UserProfile
import app.view.ContactApi2
import app.network.ApiRepository
import com.bribeza.R
import com.bribeza.bean.ContactItem
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.QRatesVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import app.message.UserSettingsPrefs
import com.bribeza.utils.CountryUtils
import io.reactivex.functions.Function

class ContactRepository3 : ContactApi2 {
    /**
     * Returns the ApiRepository from the ContactApi2 interface's default implementation.
     */
    override fun getHttpDomain(): ApiRepository = super.getHttpDomain()

    @SuppressLint("CheckResult")
    override fun getCountryInfo(): Observable<CountryInfo> = Observable.fromCallable {
        // The country the user last selected ("US" until one is chosen).
        CountryUtils.findCountryByShortName(UserSettingsPrefs.getInstance().MY_SELECT_COUNTRY)
    }


    fun getBalance(): Observable<SpannableString> {
        return getHttpDomain().getBalance().map(Function<String, SpannableString> { s ->
            // A negative balance keeps its digits as received and only moves the sign before "$",
            // e.g. "-1.5" gives "-$1.5". Positive values go through formatFourDecimalsFromString.
            val balance = if (s.startsWith("-")) {
                (ResourceUtils.loadString(R.string.balance2)
                        + ":\n-$" + s.substring(1))
            } else {
                (ResourceUtils.loadString(R.string.balance2)
                        + ":\n$" + StringUtils.formatFourDecimalsFromString(s))
            }
            // The string always holds the "\n" inserted above, so index points to the line break
            // between the label and the amount.
            val spannable = SpannableString(balance)
            val index = balance.indexOf("\n")
            // The label, from 0 up to the line break, gets the textSize14 dimension. The span from
            // the line break to the end gets textSize15.
            spannable.setSpan(
                AbsoluteSizeSpan(
                    ResourceUtils.getPixelSize(
                        R.dimen.textSize14
                    )
                ), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                AbsoluteSizeSpan(
                    ResourceUtils.getPixelSize(
                        R.dimen.textSize15
                    )
                ), index, balance.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable
        })
    }

    fun getAllRecent(): Observable<List<UserProfile>> {
        // Observable.fromCallable reads the recent list when it is subscribed.
        return Observable.fromCallable { TextrApplication.mApp.recentManager.getAllRecent() }
    }

    fun getContact(id: String): Observable<ContactItem>{
        return  getHttpDomain().getContact(id)
    }

    /**
     * toCallNumber, toCallTelCode and fromWholeCallNumber are passed unchanged to getQRates.
     */
    fun getRates(
        toCallNumber: String,
        toCallTelCode: String,
        fromWholeCallNumber: String
    ): Observable<QRatesVO>{

        return getHttpDomain().getQRates(toCallNumber, toCallTelCode, fromWholeCallNumber)
    }

    /**
     * client can search a user by phone number,only the recently called number
     *
     * @param q search
     * @return result
     */
    fun searchRecentCalls(q: String): Observable<List<UserProfile>> {
        // Each list that getAllRecent emits becomes one filtered list. The filter keeps the stored
        // order.
        return getAllRecent().flatMap { calls ->
            val result: MutableList<UserProfile> = ArrayList<UserProfile>()
            for (call in calls) {
                // For an address like "(+1) 5551234567", the second space-separated token is
                // matched. An address without a space is matched whole.
                var phoneNumber =
                    if (call.address.contains(" ")) call.address.split(" ")
                        .get(1) else call.address
                // This is a plain substring test, so "123" matches "5551234567". An empty q
                // matches every recent call.
                if (phoneNumber.contains(q)) {
                    result.add(call)
                }
            }
            Observable.just(result)
        }
    }
}
