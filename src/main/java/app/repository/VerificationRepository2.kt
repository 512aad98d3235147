/*
 * Forwards verification calls to the HTTP API. Codes are requested for a phone number or an email
 * address, then checked against a verifyId. The phone calls carry ts. Email activation has no ts
 * and returns a UserVO rather than a VerificationVO.
 */
package app.repository

import app.network.ApiRepository
import app.view.VerificationProvider
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

class VerificationRepository2: VerificationProvider{

    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getPhoneVerificationCode(phone: String, ts: Int): Observable<VerificationCodeVO> {
        return getHttpDomain().sendPhoneCode(phone, ts)
    }

    override fun getEmailVerificationCode(email: String, ts: Int): Observable<VerificationCodeVO> {
        return getHttpDomain().sendEmailCode(email, ts)
    }

    override fun verifyPhoneCode(
        verifyId: String,
        activationCode: String,
        phone: String,
        ts: Int
    ): Observable<VerificationVO> {
        // Arguments pass in the same order they arrive: verifyId, code, phone, ts.
        return getHttpDomain().activateCode(verifyId, activationCode, phone, ts)
    }

    override fun verifyEmailCode(
        verifyId: String,
        activationCode: String,
        email: String
    ): Observable<UserVO> {
        return getHttpDomain().activateEmail(verifyId, activationCode, email)
    }
}
