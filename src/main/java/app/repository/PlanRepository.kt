/*
 * Holds one number selection from the constructor: country code, type, area, tel code, number and
 * free-trial flag. It uses that selection to fetch plans and to subscribe the number to a chosen
 * plan. When free trial is off, the plan list is adjusted. The number count is requested only
 * after the balance has arrived.
 */
package app.repository

import app.network.ApiRepository
import app.view.PlanProvider
import com.bribeza.bean.PlanListVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

/**
 * 套餐类
 */
class PlanRepository(code: String, type: String, areaName: String, telCode: String, number: String, freeTrial: Boolean): PlanProvider{
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    private val code: String
    private val type: String
    private val areaName: String
    private val telCode: String
    private val number: String
    private val freeTrial: Boolean

    init {
        this.code = code
        this.type = type
        this.areaName = areaName
        this.telCode = telCode
        this.number = number
        this.freeTrial = freeTrial
    }

    /**
     * For example, telCode "1" and number "5551234" give "(+1)5551234".
     */
    val phoneNumber: String
        get() = "(+$telCode)$number"

    override fun getPlanList(): Observable<PlanListVO> {
        return getHttpDomain().getPlanList(code, type)
            .map { planListVO ->
                if (!freeTrial) {
                    planListVO.canFreeTrial = 0
                    planListVO.limit = 100
                }
                planListVO
            }
    }

    override fun subscribePlan(
        planId: String,
        day: Int
    ): Observable<VerificationVO> {
        // The free-trial flag is sent as 1 or 0, after the selection's number, telCode, plan,
        // code, type, area name and day count.
        return getHttpDomain().subscribeNumber(
            number,
            telCode,
            planId,
            code,
            type,
            areaName,
            day,
            if (freeTrial) 1 else 0
        )
    }

    override fun getNumberCount(): Observable<Int> {
        // The balance is fetched first and its value is ignored. The phone list is requested only
        // once a balance emits, so a balance error also stops the count.
        return getBalance()
            .flatMap { balance ->
                getHttpDomain().getAccountPhones()
            }
            .map { numberListVO ->
                numberListVO.numberList.size
            }
    }

    override fun getBalance(): Observable<Float> {
        return getHttpDomain().getBalance()
            .map { it ->
                it.toFloat()
            }
    }
}
