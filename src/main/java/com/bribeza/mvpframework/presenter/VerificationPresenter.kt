/*
 * Requests and checks verification codes for a VerificationCodeView, by phone or e-mail according
 * to verifyType, and runs a 60-second countdown. requestVerification stores the verifyId returned
 * with each new code, and validateCode sends that id with the entered code, so a new request
 * replaces the id used by later checks. Both paths show loading, hide it in each callback and
 * report errors through onError.
 */
package com.bribeza.mvpframework.presenter

import com.bribeza.base.BaseActivity
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import com.bribeza.utils.DeviceUtils
import exception.SmsVerifyException as VerificationException
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import app.log.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.base.BasePresenter
import app.repository.VerificationRepository2
import app.view.VerificationCodeView
import java.util.concurrent.TimeUnit

/**
 * verifyId is mutable because each new code request replaces it; region is sent only with e-mail
 * requests and verifyCodeType only with phone ones.
 */
class VerificationPresenter(activity: BaseActivity,
                            private var verifyId: String,
                            private val mParameter: String,
                            val verifyType: Int,
                            private val region: Int,
                            private val verifyCodeType: Int) : BasePresenter<VerificationCodeView>(activity) {
    private val verificationRepository: VerificationRepository2 = VerificationRepository2()
    fun validateCode(activationCode: String) {
        if (!isViewAttached()) return
        view?.showLoading()
        // Types 18 and 20 are verified by phone, all others by e-mail
        if (verifyType == 18 || verifyType == 20) {
            activity.subscribeDefault("validateCode",
                    verificationRepository.verifyPhoneCode(
                            verifyId, activationCode, mParameter, verifyCodeType),
                    { vo: VerificationVO? ->
                        view?.hideLoading()
                        view?.showRate("")
                    },
                    { throwable: Throwable ->
                        view?.hideLoading()
                        view?.onError(throwable)
                        // A VerificationException also passes its message to showRate after
                        // onError, or the fixed English text when the message is null; other
                        // errors reach only onError. On success showRate gets an empty string
                        // instead.
                        if (throwable is VerificationException) {
                            val message = throwable.message
                            view?.showRate(message
                                    ?: "The verification code entered is incorrect. Please try again, or get a new verification code below.")
                        }
                    })
        } else {
            // The e-mail check returns a UserVO, which is ignored just like the phone result.
            activity.subscribeDefault("validateCodeForEmail",
                    verificationRepository.verifyEmailCode(verifyId, activationCode, mParameter),
                    { verificationVO: UserVO? ->
                        view?.hideLoading()
                        view?.showRate("")
                    },
                    { throwable: Throwable ->
                        view?.hideLoading()
                        view?.onError(throwable)
                        if (throwable is VerificationException) {
                            view?.showRate(throwable.message
                                    ?: "The verification code entered is incorrect. Please try again, or get a new verification code below.")
                        }
                    })
        }
    }

    /**
     * With no initial delay and take(61), ticks 0 to 60 arrive one second apart and map to 60 down
     * to 0, so 60 shows at once and 0 arrives after 60 seconds.
     */
    fun startCountdown() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map { value -> 60 - value }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { duration: Long ->
                    if (!DeviceUtils.isActivityAlive(activity)) {
                        return@Consumer
                    }
                    view?.showDuration(duration)
                }, Consumer { throwable: Throwable ->
                    Logger.log(throwable)
                })
    }

    fun requestVerification() {
        if (!isViewAttached()) return
        view?.showLoading()
        if (verifyType == 18 || verifyType == 20) {
            activity.subscribeDefault("requestToVerifyPhone",
                    verificationRepository.getPhoneVerificationCode(mParameter, verifyCodeType),
                    { verificationCodeVO: VerificationCodeVO ->
                        view?.hideLoading()
                        view?.showCodeResult(verificationCodeVO)
                        // The id is stored after showCodeResult, and validateCode reads it on its
                        // next call.
                        verifyId = verificationCodeVO.verifyId
                    },
                    { throwable: Throwable ->
                        view?.hideLoading()
                        view?.onError(throwable)
                    })
        } else {
            activity.subscribeDefault("requestToVerifyEmail",
                    verificationRepository.getEmailVerificationCode(mParameter, region),
                    { verificationCodeVO: VerificationCodeVO ->
                        view?.hideLoading()
                        view?.showCodeResult(verificationCodeVO)
                        verifyId = verificationCodeVO.verifyId
                    },
                    { throwable: Throwable ->
                        view?.hideLoading()
                        view?.onError(throwable)
                    })
        }
    }
}
