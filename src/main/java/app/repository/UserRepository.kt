/*
 * Forwards account calls to httpDomain unchanged: login goes to login, sendVerificationCode goes
 * to sendEmailCode, and checkPassword goes to httpDomain.changePassword.
 */
package app.repository

import app.view.AccountProvider
import com.bribeza.bean.UserVO
import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO
import io.reactivex.Observable

class UserRepository : AccountProvider {

    override fun login(email: String, pw: String): Observable<UserVO> {
        return httpDomain.login(email, pw)
    }

    override fun sendVerificationCode(email: String, codeType: Int): Observable<VerificationCodeVO> {
        return httpDomain.sendEmailCode(email, codeType)
    }

    override fun checkPassword(password: String): Observable<VerificationVO> {
        return httpDomain.changePassword(password)
    }


}
