/*
 * Lets the user write and send SMS text and photos from one of their account numbers to a chosen
 * contact, and shows the chat history between them. The companion start method first fetches the
 * account's phone numbers. With no numbers it explains why in a dialog; otherwise it opens this
 * screen with the reply contact and the number list in the bundle. Sender and contact choices
 * reach ChatPresenter through setRecipient, setSender and setContact, each followed by
 * loadChatHistory, and the presenter answers through the ChatView callbacks showMessages and
 * onSpeechToText. Picker screens report back through onActivityResult, and EventBus new-message
 * events either reload the open chat or raise a notification.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.Choreographer
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.MessageListAdapter
import adapter.MessageListAdapter.MessageListener
import adapters.Callback
import adapters.SimpleTextWatcher
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder as TipsDialogBuilder
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SelectNumberItem
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.ChatPresenter
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.KeyboardVisibilityObserver
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.SmsTemplatePopup
import contract.ChatView
import dialogs.CustomPopupWindow
import app.log.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.message.UserSettingsPrefs

class SendMessageActivity : BaseMvpActivity<ChatPresenter>(), ChatView {
    companion object {
        /**
         * Shows a loading dialog, requests the account's phone numbers, and dismisses the dialog
         * on both success and error before acting on the outcome.
         */
        fun start(activity: BaseActivity, item: ContactItem?) {
            LoadingProgressDialog.show2(activity)
            activity.subscribeCompat( "getNumberListByAccountAtSendMessageActivity",
                TextrApplication.instance().domain.getAccountPhones(),
                { data ->
                    LoadingProgressDialog.dismiss(activity)
                    val list = data.numberList
                    // With no numbers this screen is not opened. The dialog text depends on role
                    // and manageList: an Owner with manage entries gets the manage message, an
                    // Owner without them gets the plain owner message, and anyone else gets the
                    // member message.
                    if (list.isNullOrEmpty()) {
                        val isOwner = (TextrApplication.instance().cacheDaoManager.handShaking.role == "Owner")
                        val hasManage = data.manageList.isNotEmpty()
                        val msgRes = if (isOwner) {
                            if (hasManage) R.string.no_sms_number_owner_manage_message else R.string.no_sms_number_owner_message
                        } else {
                            R.string.no_sms_number_member_message
                        }
                        AlertDialogBuilder(activity)
                            .setTitle(ResourceUtils.loadString(R.string.no_number_title))
                            .setMessage(ResourceUtils.loadString(msgRes))
                            .setIcon(R.mipmap.icon_go_to_web)
                            .setPositiveButtonRes(R.string.button_got_it) { dialog, _ ->
                                dialog.dismiss()
                                // After the button is pressed, only owners are sent on: to
                                // PhoneNumberActivity when manage entries exist, otherwise to
                                // ChooseNumberActivity. Other roles just close the dialog.
                                when {
                                    isOwner && hasManage -> PhoneNumberActivity.open(activity)
                                    isOwner -> ChooseNumberActivity.start(activity, false)
                                }
                            }.show().show()
                    } else {
                        // These bundle keys are the ones onBundleReceived reads back; item may be
                        // null, and showRecipient then leaves the contact area unchanged.
                        val intent = Intent(activity, SendMessageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelable("-REPLY_INFO-", item)
                        bundle.putParcelable("-MY_NUMBER_LIST-", data)
                        intent.putExtras(bundle)
                        activity.startForResultCode(intent)
                    }
                },
                { e ->
                    LoadingProgressDialog.dismiss(activity)
                    activity.handleRequestError(e)
                }, true)
        }
    }

    /**
     * Bit field: setSending sets bit 1, and a new-message event for the open chat sets bit 16.
     */
    private var flags = 0
    private lateinit var linearLayoutManager: WrapContentLinearLayoutManager
    /**
     * Number list supplied through the bundle; its selectIndex marks the sender number and is read
     * again when the recipient picker opens.
     */
    private lateinit var myPhone: SelectAccountPhoneVO

    /**
     * The speech-ready callback forwards to the presenter, and the result returns through
     * onSpeechToText with the same position.
     */
    private val adapter = MessageListAdapter(
        this,
        object : MessageListener<MessageVO> {

            override fun onSpeechReady(
                url: String,
                language: String,
                position: Int
            ) {
                presenter?.let {
                    it.speechToText(url, language, position)
                }
            }
        })

    /**
     * With a null item, the first entry with status 1 is chosen, then replaced by the number saved
     * in preferences if that number is still in the list. For example, [A status 0, B status 1, C
     * status 1] with C saved ends on index 2, and with nothing saved stays on 1. A non-null item
     * selects the entry equal to it. If nothing matches, selectIndex keeps its previous value.
     */
    private fun selectSenderNumber(item: SelectNumberItem?) {
        if (item == null) {
            var i = 0
            val length = myPhone.numberList.size
            while (i < length) {
                if (myPhone.numberList[i].status == 1) {
                    myPhone.selectIndex = i
                    break
                }
                i++
            }
            val value = UserSettingsPrefs.getSelectedSelectNumber()
            if (StringUtils.isNotEmpty(value)) {
                i = 0
                while (i < length) {
                    if (myPhone.numberList[i].number == value) {
                        myPhone.selectIndex = i
                        break
                    }
                    i++
                }
            }
        } else {
            var i = 0
            val length = myPhone.numberList.size
            while (i < length) {
                if (myPhone.numberList[i] == item) {
                    myPhone.selectIndex = i
                    break
                }
                i++
            }
        }
        // If the name is just telCode followed by number, e.g. name "15551234" with telCode "1"
        // and number "5551234", the label is "(+1)5551234"; a name "Work" gives "Work
        // (+1)5551234".
        val selectNumberItem = myPhone.numberList[myPhone.selectIndex]
        val dump = if (selectNumberItem.name == (selectNumberItem.telCode + selectNumberItem.number)) {
            "(+" + selectNumberItem.telCode + ")" + selectNumberItem.number
        } else {
            selectNumberItem.name + " (+" + selectNumberItem.telCode + ")" + selectNumberItem.number
        }
        findViewById<MyTextView>(R.id.fromMan).text = dump
        // The tag holds telCode plus number with no formatting; the toMan click handler reads it
        // back as the from-phone for the recipient picker.
        findViewById<MyTextView>(R.id.fromMan).tag = selectNumberItem.telCode + selectNumberItem.number
        findViewById<MyTextView>(R.id.fromMan).strokeWidth =
            ResourceUtils.dpToPx(1.0f)
        findViewById<MyTextView>(R.id.fromMan).setPadding(
            ResourceUtils.getPixelSize(R.dimen.margin_horizontal),
            0,
            ResourceUtils.getPixelSize(R.dimen.margin_horizontal),
            0
        )
        // replyId stays hidden, but its text is still kept in step with the sender label.
        findViewById<TextView>(R.id.replyId).visibility = View.GONE
        findViewById<TextView>(R.id.replyId).text =
            ResourceUtils.loadString(R.string.label_to) + " " + dump

        // Saving the number lets a later null-item call restore this choice; the presenter gets
        // the new number and the history is reloaded for it.
        UserSettingsPrefs.saveServiceTelCode(selectNumberItem.telCode)
        UserSettingsPrefs.setSelectedSelectNumber(selectNumberItem.number)
        presenter?.setRecipient(
            selectNumberItem.name,
            selectNumberItem.telCode,
            selectNumberItem.number
        )
        presenter?.loadChatHistory(0, false)
    }

    @SuppressLint("SetTextI18n")
    private fun showRecipient(item: ContactItem?) {
        if (item != null) {
            findViewById<MyTextView>(R.id.toMan).strokeWidth =
                ResourceUtils.dpToPx(1.0f)
            findViewById<MyTextView>(R.id.toMan).setPadding(
                ResourceUtils.getPixelSize(R.dimen.to_man_padding_with_tag),
                0,
                ResourceUtils.getPixelSize(R.dimen.margin_horizontal),
                0
            )
            findViewById<SuperTextView>(R.id.toManTag).visibility = View.VISIBLE

            val recipient = if (item.numberList.size != 1) {
                item.numberList.find { it.isSelected }
            } else {
                item.numberList[0]
            } ?: return // 如果找不到接收人，直接返回

            // The code treats number as starting with telCode and cuts that prefix off: telCode
            // "44" with number "447700900123" shows as "(+44)7700900123". An unnamed contact gets
            // a "#" tag on the default avatar colour.
            if (StringUtils.isEmpty(item.name)) {
                findViewById<SuperTextView>(R.id.toManTag).text = "#"

                if (StringUtils.isNotEmpty(recipient.telCode)) {
                    findViewById<MyTextView>(R.id.toMan).text =
                        "(+" + recipient.telCode + ")" + recipient.number.substring(recipient.telCode.length)
                } else {
                    findViewById<MyTextView>(R.id.toMan).text =
                        recipient.number.substring(recipient.telCode.length)
                }

                findViewById<SuperTextView>(R.id.toManTag).setSolid(ResourceUtils.loadColor(R.color.avatar_default_bg))
            } else {
                // A named contact shows its first letter, uppercased, on a tag filled with
                // avatarColor. Color.parseColor throws on a string it cannot parse, and an empty
                // name would fail at name[0].
                findViewById<SuperTextView>(R.id.toManTag).text =
                    item.name[0].toString().uppercase()
                findViewById<SuperTextView>(R.id.toManTag).setSolid(Color.parseColor(item.avatarColor))
                findViewById<MyTextView>(R.id.toMan).text = item.name
            }

            // The contact's number goes to setSender without its tel code prefix, and its tag
            // colours, tag names and id go to setContact, before the history is reloaded.
            presenter?.setSender(
                item.name, recipient.telCode, recipient.number.substring(recipient.telCode.length)
            )
            presenter?.setContact(item.tagColors, item.tagNames, item._id)
            presenter?.loadChatHistory(0, false)
        }
    }


    /**
     * The presenter has this activity attached as its view before it is returned.
     */
    override fun createPresenter(): ChatPresenter {
        val presenter = ChatPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun getLayoutId(): Int =
        R.layout.activity_send_message


    /**
     * selectSenderNumber reads the lateinit myPhone, so the bundle's number list must already be
     * assigned when this runs, or the access throws.
     */
    override fun initViews() {
        super.initViews()
        statusBar?.text = ResourceUtils.loadString(R.string.title_send_message)
        linearLayoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        findViewById<MyRecyclerView>(R.id.recyclerView).setLayoutManager(linearLayoutManager)
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        findViewById<MyRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        selectSenderNumber(null)
        KeyboardVisibilityObserver.attach(findViewById(android.R.id.content))
    }

    /**
     * A bundle is required because the number list and reply contact arrive only through it.
     */
    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * The contact is shown first and may be null; myPhone is assigned only when the bundle holds a
     * number list.
     */
    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        val accountItem = bundle.getParcelable<ContactItem>("-REPLY_INFO-")
        showRecipient(accountItem)
        val vo = bundle.getParcelable<SelectAccountPhoneVO>("-MY_NUMBER_LIST-")
        if (vo != null) {
            this.myPhone = vo
        }
    }

    /**
     * The presenter's list is handed straight to the adapter.
     */
    override fun showMessages(result: MutableList<MessageVO>) {
        adapter.setMessages(result)
    }

    /**
     * position is the adapter index that onSpeechReady passed out, so the transcript lands on the
     * same row.
     */
    override fun onSpeechToText(result: SpeechToTextVO, position: Int) {
        adapter.updateSpeech(result.text, result.url, position)
    }

    /**
     * Besides the base back button, this wires the compose bar: template picker, arrow and
     * photo/SMS row toggle, focus tinting, the sender, recipient and photo pickers, and send.
     */
    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyTextView>(R.id.smeTemplate).setOnClickListener {
            CustomPopupWindow.show(
                SmsTemplatePopup(this@SendMessageActivity,
                    object :
                        Callback<SMSTemplateVO> {
                        // A picked template replaces the input text and collapses the photo/SMS
                        // row behind the arrow.
                        override fun call(item: SMSTemplateVO) {
                            LogUtils.w(item)
                            findViewById<EditText>(R.id.text).setText(item.text)

                            findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
                        }
                    }))
        }
        // Tapping the arrow hides it and brings back the photo/SMS row.
        findViewById<MyTextView>(R.id.arrowRight).setOnClickListener { view ->
            view.visibility = View.GONE
            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
        }
        // The text field and the list use mirrored rules. Focus on the text field hides the row
        // behind the arrow; focus on the list shows the row and hides the arrow; losing focus
        // reverses each. Both tint the send icon with the brand colour while focused and the
        // inactive colour otherwise.
        findViewById<EditText>(R.id.text).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(ResourceUtils.loadColor(R.color.brand_main))
                findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
            } else {
                findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(ResourceUtils.loadColor(R.color.send_icon_inactive))
                findViewById<MyTextView>(R.id.arrowRight).visibility = View.GONE
                findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
            }
        }
        findViewById<MyRecyclerView>(R.id.recyclerView).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(ResourceUtils.loadColor(R.color.brand_main))
                findViewById<MyTextView>(R.id.arrowRight).visibility = View.GONE
                findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
            } else {
                findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(ResourceUtils.loadColor(R.color.send_icon_inactive))
                findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
            }
        }

        findViewById<MyTextView>(R.id.fromMan).setOnClickListener {
            SelectPhoneActivity.start(this)
        }
        findViewById<MyTextView>(R.id.toMan).setOnClickListener {
            // The recipient picker gets the current sender's SMS tel codes and the unformatted
            // sender number from fromMan's tag, which selectSenderNumber sets. The String cast
            // throws if the tag was never set.
            val list = myPhone.numberList[myPhone.selectIndex].smsTelCodeList
            val fromPhone = findViewById<MyTextView>(R.id.fromMan).tag
            SelectRecipientsActivity.startWithFromPhone(
                this,
                list,
                R.string.select_recipients_title,
                R.string.select_recipients_done,
                fromPhone as String
            )
        }
        // Photos can be picked only when isInputValid returns true; a null presenter also counts
        // as invalid and shows the choose-numbers tip.
        findViewById<MyTextView>(R.id.selectPhoto).setOnClickListener { _ ->
            if (presenter?.isInputValid() != true) {
                TipsDialogBuilder(this)
                    .setMessageRes(R.string.send_message_choose_numbers_first)
                    .setTitle(null).show()
                    .show()
            } else {
                SelectPhotoActivity.start(this)
            }
        }

        findViewById<EditText>(R.id.text).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Empty or whitespace-only input dims the send button to 0.6 alpha. This is visual
                // only; the send click checks isInputValid, not the text.
                if (StringUtils.isEmpty(s.toString().trim())) {
                    findViewById<MyTextView>(R.id.sendMessage).alpha = 0.6f
                } else {
                    findViewById<MyTextView>(R.id.sendMessage).alpha = 1f
                }
            }
        })
        findViewById<MyTextView>(R.id.sendMessage).setOnClickListener {
            if (presenter?.isInputValid() != true) {
                TipsDialogBuilder(this)
                    .setMessageRes(R.string.send_message_choose_numbers_first)
                    .setTitle(null).show()
                    .show()
            } else {
                // The text is read before the field is cleared, so the presenter receives what was
                // typed.
                presenter?.sendText(findViewById<EditText>(R.id.text).text.toString())
                findViewById<EditText>(R.id.text).setText("")
            }
        }
    }

    /**
     * The isRegistered check stops EventBus from throwing on a second registration; onDestroy
     * unregisters.
     */
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun getTouchHideMode(): BaseActivity.TouchHideMode {
        return BaseActivity.TouchHideMode.Above
    }

    /**
     * Reloads the history, passing the sending state on as the second argument, and sets bit 1 in
     * flags.
     */
    override fun setSending(value: Boolean) {
        presenter?.loadChatHistory(0, value)
        flags = flags or 1
    }

    /**
     * Runs on the main thread. An event whose chat key matches the presenter's reloads the
     * history; any other event becomes a notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyNewMessageEvent(event: MessageInfoVO) {
        if (((event.msg.buildChatKey())) == presenter?.buildChatKey()) {
            presenter?.loadChatHistory(0, true)
            flags = flags or 16
        } else {
            NotificationHelper.showNewMessage(event)
        }
    }

    override fun onErrorReceived(throwable: Throwable, code: Int, message: String) {
        Logger.logError(throwable)
    }

    override fun onBackPressed() {
        // A permission prompt stamped with the current time appears only when input is valid, the
        // grade-notice value is 5, and the cache already holds this chat. Back handling continues
        // in every case.
        if (presenter?.isInputValid() == true && UserSettingsPrefs.getGradeNoticeDays(true) == 5) {
            val info = TextrApplication.instance().cacheDaoManager
            val oldKey: String = presenter?.buildChatKey() ?: ""
            if (info.containsChat(oldKey)) {
                DeviceUtils.promptPermissionDialog(System.currentTimeMillis())
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Playback is stopped and the bus unregistered before the base teardown.
        adapter.stopPlayback()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Results from the recipient, number and photo pickers
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All picker results come back on request code 254 and are told apart by result code: 251
        // with data is a contact, 250 is a sender number, 263 is a photo list, and 251 without
        // data closes the screen.
        if (requestCode == 254) {
            if (resultCode == 251 && data != null) {
                val vo = data.extras?.getParcelable<ContactItem>("MyResult")
                showRecipient(vo)
            } else if (resultCode == 250 && data != null) {
                val vo = data.extras?.getParcelable<SelectNumberItem>("MyPhone")
                selectSenderNumber(vo)
            } else if (resultCode == 263 && data != null) {
                if (presenter?.isInputValid() != true) {
                    return
                }
                // Both extras are required; the !! operators throw if either is missing. Each
                // photo is sent from its own frame callback delayed by index times 100 ms, so
                // three photos go at 0, 100 and 200 ms.
                val list = data.extras!!.getParcelableArrayList<ImageMediaVO>("photos")!!
                repeat(list.size) {
                    Choreographer.getInstance().postFrameCallbackDelayed({ _ ->
                        presenter?.sendFile(list[it])
                    }, (it * 100).toLong())
                }
            } else if (resultCode == 251) {
                finish()
            }
        }
    }
}
