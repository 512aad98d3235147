/*
 * Declares how a chat room presenter reports back: message lists with their flags or page, a
 * speech result tied to a list position, the contact header and details, a team change outcome and
 * the sending state.
 */
package app.view

import com.bribeza.bean.ContactItem
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.ZipVO
import com.bribeza.greendao.entry.MessageVO

import app.base.MvpView

/**
 * Contract for a chat room: messages, contact header, send state, speech result, team change.
 */
interface SmsView : MvpView {
    fun onDialogList(success: Boolean, hasRebuild: Boolean, messages: List<MessageVO>)
    fun showMessages(messages: List<MessageVO>)
    fun insertMessages(messages: List<MessageVO>, page: Int)
    fun onSpeechToText(speechToText: SpeechToTextVO, position: Int)
    fun showContactHeader(zipVO: ZipVO, systemNotice: Boolean, showAddContact: Boolean)
    fun onContactInfo(contact: ContactItem, isJump: Boolean)
    fun onChangeTeam(success: Boolean)
    fun onSendStateChanged(sending: Boolean)
}
