/*
 * Declares how dialer results come back: the call target, a styled balance, recent calls and
 * search results as UserProfile lists, the closest recent as text, contact and country details,
 * owner visibility, and rates for a number with a create flag.
 */
package app.view

import android.text.SpannableString
import app.account.UserProfile
import app.base.MvpView
import com.bribeza.bean.ContactItem
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.QRatesVO

/**
 * Contract for the dialer (DialerActivity).
 */
interface DialerView : MvpView {
    fun showCallTarget(telCode: String, number: String)
    fun showBalanceText(result: SpannableString)
    fun showRecents(result: List<UserProfile>)
    fun setClosestRecent(result: String)
    fun showContactInfo(result: ContactItem)
    fun showCountryInfo(result: CountryInfo)
    fun setOwner(visible: Boolean)
    fun showQRates(result: QRatesVO, telCode: String, number: String, create: Boolean)
    fun showSearchResults(result: List<UserProfile>)
}
