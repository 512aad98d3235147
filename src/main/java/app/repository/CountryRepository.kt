/*
 * Supplies country lists for CountryService and attaches a flag resource to each CountryInfo
 * before emitting. Both methods build their result synchronously inside Observable.create, emit it
 * once and complete, so the work runs on whatever thread subscribes.
 */
package app.repository

import app.view.CountryService
import com.bribeza.bean.CountryCommon
import com.bribeza.bean.CountryInfo
import com.bribeza.utils.CountryUtils
import io.reactivex.Observable
import java.util.Locale

class CountryRepository : CountryService {

    override fun getCountries(
        showSelfCountry: Boolean
    ): Observable<MutableList<CountryInfo>> {
        return Observable.create { emitter ->
            val countries = CountryUtils.sortedCountries
            for (country in countries) {
                country.nationalFlagRes = CountryCommon.getNationFlagRes(country.shortName)
            }
            // self countries
            if (!showSelfCountry) {
                emitter.onNext(countries)
            }
            else {
                val selfCountries = countryDao.getCountryList()
                for (country in selfCountries) {
                    country.nationalFlagRes = CountryCommon.getNationFlagRes(country.shortName)
                }
                selfCountries.addAll(countries)
                emitter.onNext(selfCountries)
            }
            emitter.onComplete()
        }
    }

    override fun searchCountries(q: String): Observable<List<CountryInfo>> {
        return Observable.create { emitter ->
            val keyword = q.lowercase(Locale.getDefault())
            val countries: MutableList<CountryInfo> =
                CountryUtils.searchCountries(keyword)
            for (country in countries) {
                country.nationalFlagRes =
                    CountryCommon.getNationFlagRes(country.shortName)
            }
            emitter.onNext(countries)
            emitter.onComplete()
        }
    }


}
