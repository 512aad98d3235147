/*
 * Declares how plan results come back: the plan list, a Float balance, verification text, a number
 * count, and the subscription outcome as a code with its message.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.PlanListVO

/**
 * The plan screen as SubNumberPresenter drives it: plans, balance, the number being bought and
 * the outcome of the subscription.
 */
interface PlanView : MvpView {
    fun showPlanList(result: PlanListVO)
    fun showBalance(amount: Float)
    fun showVerificationInfo(result: String)
    fun showNumberCount(function: Int)
    fun showSubNumberResult(code: Int, msg: String)
}
