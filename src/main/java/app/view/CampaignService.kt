/*
 * Declares a named text campaign sent from one string to another that yields a TaskIdVO, and a
 * RateVO lookup for the same pair; httpDomain returns ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository
import com.bribeza.bean.RateVO
import com.bribeza.bean.TaskIdVO
import io.reactivex.Observable

/**
 * The calls its repository serves; [httpDomain] is the app's ApiRepository.
 */
interface CampaignService : ServiceProvider {
    val httpDomain: ApiRepository get() = repository
    fun sendCampaign(campaignName: String, from: String, to: String, text: String): Observable<TaskIdVO>
    fun getRate(from: String, to: String): Observable<RateVO>
}
