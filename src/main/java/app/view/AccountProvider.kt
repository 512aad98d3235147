/*
 * Declares the account calls a provider serves as Observables: login, sending a verification code
 * and checking a password; httpDomain is a default getter returning the inherited repository.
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
interface AccountProvider:ServiceProvider {
    val httpDomain: ApiRepository get() = repository
    fun login(email: String, pw: String): Observable<UserVO>
    fun sendVerificationCode(email: String, codeType: Int): Observable<VerificationCodeVO>
    fun checkPassword(password: String): Observable<VerificationVO>
}
