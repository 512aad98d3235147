/*
 * Declares how the call presenter reports back: an exit message key, state changes, the duration
 * text, rates, the caller avatar with its colour and the recording flag.
 */
package app.view

import app.base.MvpView
import com.bribeza.bean.ZipVO

/**
 * Contract for the answer screen of a server-bridged call (OutCallActivity).
 */
interface CallView : MvpView {
    fun finishWithMessage(key: String)
    fun onCallState(state: Int)
    fun updateDuration(time: String)
    fun showAnswerRates(result: ZipVO)
    fun showCallerAvatar(result: String, avatarColor: Int)
    fun setRecordingState(recording: Boolean)
}
