/*
 * Implemented by the screen, which is called with the thread's messages, the sending flag, and a
 * speech result together with its list position.
 */
package contract

import com.bribeza.bean.SpeechToTextVO
import com.bribeza.greendao.entry.MessageVO

import app.base.MvpView

/**
 * Contract for composing a message: the thread, the sending state and a speech result.
 */
interface ChatView : MvpView {
    fun showMessages(messages: MutableList<MessageVO>)
    fun setSending(sending: Boolean)
    fun onSpeechToText(speechToText: SpeechToTextVO, position: Int)
}
