/*
 * Runs the email login, verification-code request and password check for a verification screen
 * through UserRepository, reporting each outcome to a VerificationView. A status integer, seeded
 * by the constructor, is overwritten by error responses with return code 200045 or 200046 and
 * replaced outright by setStatus. Every change is pushed with setVerificationState: true after a
 * server error, false from setStatus. login, requestEmailVerification and setPassword return early
 * without an attached view, show loading, and hide it in both callbacks.
 */
package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import app.repository.UserRepository
import app.view.VerificationView
import com.bribeza.base.BaseActivity
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import exception.ApiException

class EmailVerificationPresenter(
    activity: BaseActivity,
    private var status: Int
) :
    BasePresenter<VerificationView>(activity) {
    private val service = UserRepository()

    fun login(email: String, pw: String) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        activity.subscribeDefault(
            "login", service.login(email, pw),
            { data: UserVO -> this.onLoginSuccess(data) },
            { e: Throwable -> this.onLoginError(e) },
            200045
        )
    }

    private fun onLoginSuccess(userVO: UserVO) {
        view?.hideLoading()
        // Passes an empty string to showPhone, where onLoginError passes the error text.
        view?.showPhone("")
    }

    private fun onLoginError(e: Throwable) {
        view?.hideLoading()
        // Shows the exception's message, or the fixed fallback text when the message is null.
        e.message.also {

            view?.showPhone(it
                ?: "The verification code entered is incorrect. Please try again, or get a new verification code below.")
        }
        if (e is ApiException) {
            // 200045, also passed to subscribeDefault in login, sets status to 17 and shows the
            // message via showCode; !! requires such an ApiException to carry a message.
            if (e.returnCode == 200045) {
                status = 17
                view?.setVerificationState(status, true)
                view?.showCode(e.message!!)
            }
        }

        // Runs for every failure, after any status change above.
        view?.onError(e)
    }

    fun getStatus(): Int {
        return status
    }

    fun requestEmailVerification(
        email: String,
        verificationType: Int
    ) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        activity.subscribeDefault("requestToVerifyEmail", service.sendVerificationCode(email, verificationType),
                { data: VerificationCodeVO -> this.onRequestVerificationSuccess(verificationType, data) },
                { e: Throwable -> this.onRequestVerificationError(e) },
                200045, 200046)
    }

    private fun onRequestVerificationSuccess(
        verificationType: Int,
        data: VerificationCodeVO
    ) {
        view?.hideLoading()
        view?.showVerificationCode(data, verificationType)
    }

    private fun onRequestVerificationError(e: Throwable) {
        view?.hideLoading()
        if (e is ApiException) {
            // Same mapping as onLoginError for 200045 (status 17), plus 200046 giving status 16;
            // any other code leaves status unchanged.
            if (e.returnCode == 200045) {
                status = 17
                view?.setVerificationState(status, true)
                view?.showCode(e.message!!)
            } else if (e.returnCode == 200046) {
                status = 16
                view?.setVerificationState(status, true)
                view?.showCode(e.message!!)
            }
        }
        view?.onError(e)
    }

    fun setPassword(password: String) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()
        // The call made is checkPassword, and its nullable result is forced non-null before
        // onSetPasswordSuccess.
        activity.subscribeDefault("setPassword",service.checkPassword(password),
                { data: VerificationVO?-> this.onSetPasswordSuccess(data!!) }, { e: Throwable -> this.onSetPasswordError(e) }
        )
    }

    private fun onSetPasswordSuccess(verificationVO: VerificationVO) {
        view?.hideLoading()
        view?.showVerification(verificationVO)
    }

    private fun onSetPasswordError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    fun setStatus(status: Int) {
        this.status = status
        view?.setVerificationState(status, false)
    }

    companion object
}
