/*
 * Declares the handshake, verification check and push-token registration calls as Observables,
 * with the three tokens passed together; getHttpDomain by default returns the inherited
 * repository.
 */
package app.view

import app.network.ApiRepository
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

import app.base.ServiceProvider

/**
 * The calls its repository serves, beside the ServiceProvider members.
 */
interface RateProvider:ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun handshake(): Observable<HandShakingVO>
    fun checkVerification(): Observable<VerificationVO>
    fun registerTokens(firebaseToken: String, umToken: String, gtToken: String): Observable<VerificationVO>
}
