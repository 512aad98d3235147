/*
 * View contract that receives a code result, rate text and a duration.
 */
package app.view

import com.bribeza.bean.VerificationCodeVO

import app.base.MvpView

interface VerificationCodeView: MvpView {
    fun showCodeResult(it:VerificationCodeVO)
    fun showRate(rate:String)
    fun showDuration(duration:Long)
}
