/*
 * View contract that shows a phone string, a code, code and verification results, and a status
 * flag.
 */
package app.view

import com.bribeza.bean.VerificationCodeVO
import com.bribeza.bean.VerificationVO

import app.base.MvpView

interface VerificationView:MvpView {
    fun showPhone(result:String)
    fun showCode(code:String)
    fun showVerificationCode(it:VerificationCodeVO,state:Int)
    fun showVerification(it: VerificationVO)
    fun setVerificationState(status:Int,show:Boolean)
}
