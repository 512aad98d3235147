/*
 * Declares the verification calls as Observables: requesting a code by phone or email, and
 * verifying it with verifyId and an activation code. The phone calls also take ts; email
 * verification returns a UserVO, and phone verification returns a VerificationVO.
 */
package app.view

import app.network.ApiRepository
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

import app.base.ServiceProvider

/**
 * The calls its repository serves, beside the ServiceProvider members.
 */
interface VerificationProvider: ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getPhoneVerificationCode(phone: String, ts: Int): Observable<VerificationCodeVO>
    fun getEmailVerificationCode(email: String, ts: Int): Observable<VerificationCodeVO>
    fun verifyPhoneCode(verifyId: String, activationCode: String, phone: String, ts: Int): Observable<VerificationVO>
    fun verifyEmailCode(verifyId: String, activationCode: String, email: String): Observable<UserVO>
}
