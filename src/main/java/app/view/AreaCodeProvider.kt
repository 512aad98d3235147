/*
 * Declares the area code tree lookup by country code and the fetch of subscribable numbers by
 * amount, both as Observables; getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.CanSubscribeNumVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface AreaCodeProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getAreaCodeTree(countryCode: String): Observable<AreaCodeTreeVO>
    fun getCanSubscribeNum(amount: Int): Observable<CanSubscribeNumVO>
}
