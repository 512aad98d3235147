/*
 * Runs the requests behind a plan-subscription screen. Each loader checks that the view is
 * attached and, apart from checkBalance, shows loading first. It then hands a PlanRepository
 * request to activity.subscribeDefault, whose success and error callbacks update the PlanView. The
 * repository is built once from the constructor arguments, so every request from one presenter
 * shares them. The callbacks reach the view through safe calls, so a view that is gone when a
 * response arrives gets nothing.
 */
package com.bribeza.mvpframework.presenter

import exception.ApiException
import app.base.BasePresenter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.PlanListVO
import com.bribeza.bean.VerificationVO
import app.repository.PlanRepository
import app.view.PlanView

class SubNumberPresenter(activity: BaseActivity, code: String, type: String, areaName: String, telCode: String, number: String, freeTrial: Boolean) : BasePresenter<PlanView>(activity) {

    private val model: PlanRepository = PlanRepository(code, type, areaName, telCode, number, freeTrial)

    /**
     * On an ApiException the view gets both the generic onError and showSubNumberResult with that
     * exception's return code and message, a null message becoming an empty string; any other
     * error reaches only onError.
     */
    private fun handleSubNumberError(error: Throwable) {
        view?.apply {
            hideLoading()
            onError(error)
            if (error is ApiException) {
                showSubNumberResult(error.returnCode, error.message ?: "")
            }
        }
    }

    private fun onBalanceLoaded(balance: Float) {
        view?.showBalance(balance)
    }

    private fun onBalanceError(error: Throwable) {
        view?.onError(error)
    }

    private fun onBalanceAndCountLoaded(numberCount: Int) {
        view?.apply {
            hideLoading()
            showNumberCount(numberCount)
        }
    }

    private fun onBalanceAndCountError(error: Throwable) {
        view?.apply {
            hideLoading()
            onError(error)
        }
    }

    private fun onPlanListLoaded(vo: PlanListVO) {
        view?.apply {
            hideLoading()
            showPlanList(vo)
        }
    }

    private fun onPlanListError(error: Throwable) {
        view?.apply {
            hideLoading()
            onError(error)
        }
    }

    /**
     * Success is reported as result code 0 with an empty message, through the same
     * showSubNumberResult call the ApiException path uses; the VerificationVO is not read.
     */
    private fun onSubNumberSuccess(vo: VerificationVO) {
        view?.apply {
            hideLoading()
            showSubNumberResult(0, "")
        }
    }

    /**
     * Unlike the other loaders, this one does not call showLoading first, and its callbacks never
     * call hideLoading.
     */
    fun checkBalance() {
        if (!isViewAttached()) {
            return
        }
        val method = "checkBalance"
        activity.subscribeDefault(method, model.getBalance(),
                { onBalanceLoaded(it) },
                { onBalanceError(it) }
        )
    }

    /**
     * showLoading runs before the request and both callbacks call hideLoading, so each pair
     * brackets one request.
     */
    fun checkBalanceAndCount() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        val method = "checkBalanceAndGetNumCountAfterSubNumber"
        activity.subscribeDefault(method, model.getNumberCount(),
                { onBalanceAndCountLoaded(it) },
                { onBalanceAndCountError(it) }
        )
    }

    /**
     * Unlike the loaders, this skips the attachment check and makes no request; it only passes on
     * the phone number the repository holds.
     */
    fun showVerificationInfo() {
        view?.showVerificationInfo(model.phoneNumber)
    }

    fun loadPlanList() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        val method = "getPlanList"
        activity.subscribeDefault(method, model.getPlanList(),
                { onPlanListLoaded(it) },
                { onPlanListError(it) }
        )
    }

    fun subNumber(planId: String, number: Int) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        val method = "subNumber"
        // subNumber is the only call here that passes a fourth argument to subscribeDefault.
        activity.subscribeDefault(method, model.subscribePlan(planId, number),
                { onSubNumberSuccess(it) },
                { handleSubNumberError(it) },
                11110
        )
    }

}
