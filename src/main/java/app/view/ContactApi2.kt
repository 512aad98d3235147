/*
 * Adds a country lookup, taken from the settings, to getHttpDomain, which returns
 * ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.message.UserSettingsPrefs
import app.network.ApiRepository
import com.bribeza.utils.CountryUtils
import com.bribeza.bean.CountryInfo
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface ContactApi2 : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    /** The country chosen in the settings (MY_SELECT_COUNTRY). */
    fun getCountryInfo(): Observable<CountryInfo> =
        Observable.fromCallable { CountryUtils.findCountryByShortName(UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY) }
}
