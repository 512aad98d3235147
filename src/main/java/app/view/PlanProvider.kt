/*
 * Declares plan listing, subscribing to a plan for a number of days, the number count and a Float
 * balance, all as Observables; getHttpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.PlanListVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface PlanProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getPlanList(): Observable<PlanListVO>
    fun subscribePlan(planId: String, day: Int): Observable<VerificationVO>
    fun getNumberCount(): Observable<Int>
    fun getBalance(): Observable<Float>
}
