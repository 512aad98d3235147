/*
 * Forwards campaign creation and rate lookup straight to httpDomain and returns its Observables
 * unchanged; no mapping, caching or thread switching happens here.
 */
package app.repository

import app.view.CampaignService
import com.bribeza.bean.RateVO
import com.bribeza.bean.TaskIdVO
import io.reactivex.Observable

class CampaignRepository : CampaignService {
    override fun sendCampaign(
            campaignName: String,
            from: String,
            to: String,
            text: String
    ): Observable<TaskIdVO> {
        return httpDomain.createCampaign(campaignName, from, to, text)
    }

    override fun getRate(from: String, to: String): Observable<RateVO> {
        return httpDomain.getRate(from, to)
    }


}
