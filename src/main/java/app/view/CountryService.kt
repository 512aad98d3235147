/*
 * Declares country loading with a showSelfCountry flag and search by query, both as Observables;
 * countryDao returns ServiceProvider's api typed as AccountInfo.
 */
package app.view

import app.base.ServiceProvider
import app.message.AccountInfo
import com.bribeza.bean.CountryInfo
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface CountryService : ServiceProvider {
    val countryDao: AccountInfo get() = api
    fun getCountries(showSelfCountry: Boolean): Observable<MutableList<CountryInfo>>
    fun searchCountries(q: String): Observable<List<CountryInfo>>
}
