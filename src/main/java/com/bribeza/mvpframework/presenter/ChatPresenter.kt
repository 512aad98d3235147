/*
 * Presents a chat screen: it keeps sender, recipient and contact strings, loads message history,
 * and sends text or image messages through MessageRepository2. Each send first inserts a local
 * message row with status 17 and toggles the view's sending flag on the main thread. It then calls
 * the repository on the io scheduler and marks the row 18 on success or 16 on error. A
 * SmsLinkException opens a link dialog, and a SmsLimitException opens a verification dialog that
 * re-runs the same send once the code is accepted. The setters must run before loading or sending,
 * because every field starts as an empty string.
 */
package com.bribeza.mvpframework.presenter

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import io.reactivex.schedulers.Schedulers
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageMediaVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import app.preview.AlertDialogBuilder
import exception.SmsLimitException
import exception.SmsLinkException
import io.reactivex.Observable
import app.log.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.base.BasePresenter
import app.repository.MessageRepository2
import contract.ChatView
import java.util.HashMap

class ChatPresenter(activity: BaseActivity) : BasePresenter<ChatView>(activity) {
    private val chatModel = MessageRepository2()

    /**
     * Checks each side as telCode plus number joined together, so a non-empty code with an empty
     * number still counts as present.
     */
    fun isInputValid(): Boolean {
            return !StringUtils.isEmpty(recipientTelCode + recipientNumber) &&
                    !StringUtils.isEmpty(senderTelCode + senderNumber)
        }

    /**
     * loadChatHistory  load chat item
     */
    fun loadChatHistory(page: Int, isPaginating: Boolean) {
        // The key is built inside Observable.create, so it reflects the sender and recipient
        // fields at subscription time, not when this method was called.
        activity.subscribeDefault(TAG_LOAD_MESSAGES,
                Observable.create<String> { emitter -> emitter.onNext(buildChatKey()) }
                        .flatMap { chatKey -> chatModel.getMessages(chatKey, page, isPaginating) },
                { messageVOs -> view?.showMessages(messageVOs) },
                { throwable -> Logger.log(throwable) }
        )
    }

    /**
     * Plain concatenation with no separators: sender "1"+"2000", teamId "7", recipient "1"+"3000"
     * gives "12000713000".
     */
    fun buildChatKey() = senderTelCode + senderNumber + TextrApplication.instance.userSessionManager.currentUser.teamId + recipientTelCode + recipientNumber

    /**
     * showVerificationDialog To validate user reminder alert box
     */
    private fun showVerificationDialog(sms: SmsLimitException, runnable: Runnable) {
        // The resend button verifies the code carried by the exception, then deletes the failed
        // message row before the retry inserts a fresh one.
        val dialog = AlertDialogBuilder(activity)
                .setTitle(sms.message)
                .setMessage(ResourceUtils.loadString(R.string.need_verification))
                .setLayout(R.layout.alert_dialog_verfication)
                .setPositiveButtonRes(R.string.btn_resend) { dialog, id ->

                    val observable = chatModel.verifyCode(sms.from, sms.code.toString())
                    // sms.messageId is the local row id that sendFile or sendText copied into the
                    // exception before opening this dialog.
                    val target = observable
                            .doOnNext { _ -> TextrApplication.instance.messageDaoManager.deleteMessage(sms.messageId) }

                    // The retry runnable is posted to the main looper because sendFile and
                    // sendText read isViewAttached and update the view.
                    activity.subscribeCompat(TAG_CANCEL_LIMIT_SMS_TIP, target,
                            { _ -> Handler(activity.mainLooper).post(runnable) },
                            { e ->
                                Logger.log(e)
                                view?.onError(e)
                            },
                            true)
                    // The dialog closes right away, without waiting for the verification result.
                    dialog?.dismiss()
                }
                .setNegativeButtonRes(R.string._cancel) { dialog, id -> dialog?.dismiss() }
                .show()
        dialog.show()
    }


    fun sendFile(file: ImageMediaVO) {

        // Nothing is inserted or sent while no view is attached.
        if (!isViewAttached) return

        // Shared by the lambdas below: map sets it, doOnNext and doOnError use it, and the
        // SmsLimitException branch hands it to the retry dialog.
        var id = ""

        // The local row gets an empty text body, the file path as media, type "mms" and status 17.
        val bubbleTarget = Observable.create<MessageVO> { emitter ->
            emitter.onNext(TextrApplication.instance.messageDaoManager.insertMessage(
                    -1, senderTelCode, senderNumber, senderTelCode + senderNumber,
                    recipientTelCode, recipientNumber, recipientTelCode + recipientNumber,
                    System.currentTimeMillis(), "", file.path, true,
                    17, false, "mms", "Me",
                    senderName, recipientName, contactColor, contactName, contactId))
        }

        // The map runs on the main thread so setSending can touch the view, and observeOn then
        // moves the network send and the database updates to the io scheduler.
        val target = bubbleTarget
                .observeOn(AndroidSchedulers.mainThread())
                .map { messageVO ->
                    id = messageVO.id
                    view?.setSending(true)
                    id
                }
                .observeOn(Schedulers.io())
                .flatMap { messageId -> chatModel.sendImageSms(file, recipientTelCode + recipientNumber, senderTelCode + senderNumber, "sms", messageId) }
                .doOnNext { vo ->
                    TextrApplication.instance.messageDaoManager.updateMediaUrl(id, vo.media)
                    // The server's timestamp replaces the local one that was set at insert time.
                    TextrApplication.instance.messageDaoManager.updateTimeStamp(id, vo.time)
                    // Status 18 marks the row as sent; the media URL returned by the server was
                    // stored just before.
                    TextrApplication.instance.messageDaoManager.updateStatus(id, 18)
                }
                .doOnError { e ->
                    id = TextrApplication.instance.messageDaoManager.updateStatus(id, 16)
                    // The sending flag is cleared here because the subscriber's error callback
                    // never calls setSending.
                    view?.setSending(false)
                }

        // The subscriber only clears the sending flag on success; the row updates were already
        // done in doOnNext.
        activity.subscribeCompat(TAG_SEND_FILE_MESSAGE, target,
                { _ -> view?.setSending(false) },
                { e ->

                    if (e is SmsLinkException)
                        // A link error shows a dialog with an offer link instead of the generic
                        // error.
                        showResultDialog(e)
                    else if (e is SmsLimitException) {

                        // This tells the verification dialog which failed row to delete before
                        // retrying.
                        e.messageId = id
                        // The retry sends the same file again, which inserts a new row.
                        showVerificationDialog(e, Runnable { sendFile(file) })
                    } else view?.onError(e)
                },
                true, 300039)
    }

    fun sendText(text: String) {
        // Empty text is ignored, as is any call while the view is detached.
        if (!isViewAttached || StringUtils.isEmpty(text)) return

        var id = ""

        val bubbleTarget = Observable.create<MessageVO> { emitter ->
            emitter.onNext(TextrApplication.instance.messageDaoManager.insertMessage(
                    -1, senderTelCode, senderNumber, senderTelCode + senderNumber,
                    recipientTelCode, recipientNumber, recipientTelCode + recipientNumber,
                    System.currentTimeMillis(), text, "", true, 17,
                    false, "sms", "Me",
                    senderName, recipientName, contactColor, contactName, contactId))
        }

        // Same pipeline as sendFile, except there is no media URL to store after the send
        // succeeds.
        val target = bubbleTarget
                .observeOn(AndroidSchedulers.mainThread())
                .map { messageVO ->
                    id = messageVO.id
                    view?.setSending(true)
                    id
                }
                .observeOn(Schedulers.io())
                .flatMap { messageId -> chatModel.sendTextSms(text, recipientTelCode + recipientNumber, senderTelCode + senderNumber, "sms", messageId) }
                .doOnNext { vo ->
                    TextrApplication.instance.messageDaoManager.updateTimeStamp(id, vo.time)
                    TextrApplication.instance.messageDaoManager.updateStatus(id, 18)
                }
                .doOnError { e ->
                    id = TextrApplication.instance.messageDaoManager.updateStatus(id, 16)
                    view?.setSending(false)
                }

        // Error handling matches sendFile, and on a SmsLimitException the retry resends the same
        // text.
        activity.subscribeInBackground(TAG_SEND_MESSAGE, target,
                { _ -> view?.setSending(false) },
                { e ->

                    if (e is SmsLinkException)
                        showResultDialog(e)
                    else if (e is SmsLimitException) {

                        e.messageId = id
                        // The retry resends the same text, which inserts a new row.
                        showVerificationDialog(e, Runnable { sendText(text) })
                    } else view?.onError(e)
                },
                true, 300039)
    }


    /**
     * These values form the recipient half of the chat key and the recipient columns of inserted
     * rows.
     */
    fun setRecipient(name: String, telCode: String, number: String) {
        this.recipientName = name
        this.recipientTelCode = telCode
        this.recipientNumber = number
    }

    /**
     * These values form the sender half of the chat key and are used as the from-number when
     * sending.
     */
    fun setSender(name: String, telCode: String, number: String) {
        this.senderName = name
        this.senderTelCode = telCode
        this.senderNumber = number
    }

    /**
     * Contact values are only copied into new message rows.
     */
    fun setContact(color: String, name: String, contactId: String) {
        this.contactColor = color
        this.contactName = name
        this.contactId = contactId
    }


    /**
     * All of these start empty, so buildChatKey and the sends rely on the setters having been
     * called.
     */
    private var recipientTelCode = ""
    private var recipientNumber = ""
    private var recipientName = ""

    private var senderTelCode = ""
    private var senderNumber = ""
    private var senderName = ""

    private var contactColor = ""
    private var contactName = ""
    private var contactId = ""

    private val params = HashMap<String, String>()

    private fun showResultDialog(f: SmsLinkException) {

        LogUtils.w(f)

        val topName = SendMessageActivity::class.java.simpleName
        // The link dialog is skipped unless SendMessageActivity is the top activity.
        if (!DeviceUtils.isTopActivity(topName)) return

        AlertDialogBuilder(activity)
                .setTitle(f.result.title)
                .setMessage(f.result.content)
                .setPositiveButtonRes(R.string.see_offers_btn, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // The positive button opens the exception's link in any activity that can
                    // handle a browsable VIEW intent.
                    val action = Intent.ACTION_VIEW
                    val uri = Uri.parse(f.result.link)
                    val it = Intent(action)
                    it.addCategory(Intent.CATEGORY_BROWSABLE)
                    it.data = uri
                    activity.startActivity(it)

                }, false)
                .setLayout(R.layout.alert_dialog_link)
                .setNegativeButtonRes(R.string.no, null)
                .show()
                .show()

    }

    /**
     * requestId is passed back unchanged so the view can match each transcription to its request.
     */
    fun speechToText(url: String, language: String, requestId: Int) {

        if (!isViewAttached) return

        activity.subscribeCompat(TAG_SPEECH_TO_TEXT, chatModel.speechToText(url, language),
                { vo -> view?.onSpeechToText(vo, requestId) },
                { e -> view?.onError(e) },
                true)
    }

    companion object {

        /**
         * Each tag is passed to the activity's subscribe helper to name that operation's
         * subscription.
         */
        private const val TAG_SPEECH_TO_TEXT = "speechToText"
        private const val TAG_SEND_MESSAGE = "sendMessage"
        private const val TAG_SEND_FILE_MESSAGE = "sendFileMessage"
        private const val TAG_LOAD_MESSAGES = "getChatRoomHistory"
        private const val TAG_CANCEL_LIMIT_SMS_TIP = "cancelLimitSmsTip"

    }
}
