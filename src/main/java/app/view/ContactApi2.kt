package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.CountryInfo
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface ContactApi2 : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getCountryInfo(): Observable<CountryInfo>
}
