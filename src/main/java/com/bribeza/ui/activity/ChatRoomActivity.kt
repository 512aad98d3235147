/*
 * Shows one SMS conversation: a reversed message list, a header for the contact or number, and an
 * input bar for text, templates and photos. It builds a SmsChatPresenter from the SmsVO in the
 * launch bundle, asks it for history and contact data, and draws the results through the SmsView
 * callbacks. A scroll listener pages in 20 messages at a time, with the loading flag keeping one
 * page request in flight; pull-to-refresh is guarded the same way by refreshing. EventBus events
 * for new messages and contact changes reload the list or the header. A repeat launch through
 * onNewIntent replaces the presenter and reloads everything.
 */
package com.bribeza.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.SMSTemplateVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.SpeechToTextVO
import com.bribeza.bean.ZipVO
import com.bribeza.greendao.entry.MessageVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.SmsChatPresenter
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.KeyboardVisibilityObserver
import com.bribeza.utils.LoginGuard
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.TagView
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.AddTeamMemberPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactInfoPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.SmsTemplatePopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.UnknownContactPopup
import adapters.Callback
import adapters.ViewClickListener
import app.event.ContactDeleteEvent
import app.event.ContactReloadEvent
import app.event.SyncEvent
import dialogs.CustomPopupWindow
import app.message.UserSettingsPrefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.view.SmsView
import adapter.MessageListAdapter

class ChatRoomActivity :
    BaseMvpActivity<SmsChatPresenter>(),
    SmsView {

    /**
     * Adapter callbacks: a highlightTarget containing "ChangeTeam" is split on "-" and its second
     * piece passed to changeTeam, so "ChangeTeam-abc" switches to team "abc"; an exact
     * "InviteMember" opens the add-member popup. onSpeechReady forwards a voice clip's url,
     * language and row position for transcription.
     */
    private val adapter = MessageListAdapter(this, object : MessageListAdapter.MessageListener<MessageVO> {
        override fun onDataChanged(data: MessageVO) {
            if (data.highlightTarget.contains("ChangeTeam")) {
                presenter?.changeTeam(data.highlightTarget.split("-")[1])
            } else if (data.highlightTarget == "InviteMember") {
                CustomPopupWindow.show(
                    AddTeamMemberPopup(
                        this@ChatRoomActivity,
                        object : ViewClickListener {
                            override fun onClick(view: View?) {
                            }
                        },
                    ),
                )
            }
        }

        override fun onSpeechReady(url: String, language: String, position: Int) {
            presenter?.speechToText(url, language, position)
        }
    })
    private var popupWindow: CustomPopupWindow? = null
    private var pendingFlags = 0

    /**
     * True while a history page requested by the scroll listener is outstanding; insertMessages
     * sets it back to false.
     */
    private var loading = false
    /**
     * True while a pull-to-refresh request is outstanding; onDialogList sets it back to false
     * whether or not the request succeeded.
     */
    private var refreshing = false
    /**
     * Assigned in initViews and read by the scroll listener. It must therefore exist before the
     * first scroll event arrives.
     */
    lateinit var layoutManager: WrapContentLinearLayoutManager

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_room
    }

    /**
     * Wires every click, focus and scroll handler of the screen. It runs after the base class has
     * bound its own back button.
     */
    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyTextView>(R.id.smeTemplate).setOnClickListener { onSmsTemplateClick(it) }
        findViewById<MyTextView>(R.id.arrowRight).setOnClickListener { onArrowRightClick(it) }
        findViewById<EditText>(R.id.text).setOnFocusChangeListener { view, flag -> onTextFocusChange(view, flag) }
        findViewById<MyRecyclerView>(R.id.recyclerView).setOnFocusChangeListener { view, flag -> onRecyclerFocusChange(view, flag) }
        findViewById<MyTextView>(R.id.sendMessage).setOnClickListener { onSendClick(it) }
        findViewById<MyTextView>(R.id.selectPhoto).setOnClickListener { onSelectPhotoClick(it) }
        findViewById<MyTextView>(R.id.call).setOnClickListener { onCallClick(it) }
        findViewById<MyRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Paging trigger. It fires only on dy < 0 and only when itemCount is a whole multiple
            // of 20, so a list ending in a short page (for example 45 items) never asks for more.
            // With 40 items and the last visible position at 36, 40 - 36 = 4 is below 5, so page
            // 40 / 20 = 2 is requested. If the last visible position is 30 instead, 10 items
            // remain and no request is made.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && adapter.itemCount % 20 == 0) {
                    if (adapter.itemCount - layoutManager.findLastVisibleItemPosition() >= 5) {
                        return
                    }
                    // 上滑加载新数据
                    if (loading) {
                        return
                    }
                    // Cleared in insertMessages, so a second scroll event cannot request the same
                    // page twice.
                    loading = true
                    // 思路：每页滑动20个item，减去当前view最后的 item index，如果小于5，则加载下一页的db数据。
                    presenter?.getChatRoomHistory(adapter.itemCount / 20, true)
                }
            }
        })
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { onRefresh() }
        findViewById<RelativeLayout>(R.id.rl_fromManTag).setOnClickListener { onFromManTagClick(it) }
        findViewById<MyTextView>(R.id.addContact).setOnClickListener { onAddContactClick(it) }
    }

    override fun initViews() {
        super.initViews()
        // The third argument true reverses the layout, so position 0 sits at the bottom of the
        // screen. Send and photo actions scroll to position 0 to show it.
        layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, true)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        // Attaches the keyboard observer to the window content root, not to a single input.
        KeyboardVisibilityObserver.attach(findViewById<View>(android.R.id.content))
    }

    /**
     * Throws IllegalArgumentException if the bundle has no SmsVO. When the SmsVO carries a teamId
     * that differs from the current user's team, back navigation is triggered, but a presenter is
     * still built and attached, because this method must return one.
     */
    override fun createPresenter(): SmsChatPresenter {
        val smsVo = requiredBundle.getParcelable<SmsVO>("-SMS_VO_INFORMATION-")
            ?: throw IllegalArgumentException("No Found SmsVO")
        if (!FormatUtils.isEmpty(smsVo.teamId) && smsVo.teamId != TextrApplication.getInstance().userSessionManager.currentUser.teamId) {
            onBackPressed()
        }
        return SmsChatPresenter(this, smsVo).apply { attachView(this@ChatRoomActivity) }
    }

    /**
     * Result of a pull-to-refresh. The spinner and the refreshing guard are reset before the
     * success check, so a failed request still allows another pull.
     */
    override fun onDialogList(success: Boolean, loadMore: Boolean, messages: List<MessageVO>) {
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        refreshing = false
        if (!success) return

        if (loadMore) {
            adapter.setMessages(messages)
        } else {
            adapter.appendMessages(messages)
        }
    }

    override fun showMessages(messages: List<MessageVO>) {
        adapter.setMessages(messages)
    }

    /**
     * Puts the transcribed text and its audio url into the row at the position given in
     * onSpeechReady.
     */
    override fun onSpeechToText(speechToText: SpeechToTextVO, position: Int) {
        adapter.updateSpeech(speechToText.text, speechToText.url, position)
    }

    /**
     * Fills the header in three passes. First the avatar and name: the "from man" style, the
     * contact style, or the fallback in catch. Then the reply id from tag2. Last, either the
     * add-contact layout, which overrides the avatar again, or the tag chips. Exceptions from the
     * first pass are caught: the require below, an empty tag1 when tag1[0] is read, or a bad
     * avatar color in Color.parseColor. All of them lead to the gray "#" fallback.
     */
    override fun showContactHeader(zipVO: ZipVO, isFromMan: Boolean, showAddContact: Boolean) {
        LogUtils.w(zipVO)
        try {
            if (isFromMan) {
                findViewById<SuperTextView>(
                    R.id.fromManTagBg,
                ).setShowState(true)
                findViewById<SuperTextView>(R.id.fromManTagBg)
                    .setDrawableAsBackground(true)
                findViewById<SuperTextView>(R.id.fromManTagBg)
                    .setSolid(
                        ResourceUtils.loadColor(
                            R.color.colorPrimary,
                        ),
                    )
                findViewById<MyNoSpaceTextView>(R.id.fromManTag).text = zipVO.tag1[0].toString()
                findViewById<TextView>(R.id.fromMan).text =
                    ResourceUtils.loadString(R.string.count_from_man)
                findViewById<TextView>(R.id.fromNum).visibility = View.GONE
                findViewById<MyTextView>(R.id.call).visibility = View.GONE
            } else {
                // Throws IllegalArgumentException when the avatar color or tag1 is empty. The
                // catch below turns that into the number-only header.
                require(
                    !FormatUtils.isEmpty(presenter?.getAvatarColor()) &&
                        !FormatUtils.isEmpty(zipVO.tag1),
                ) { "no avatar color or no name" }
                findViewById<SuperTextView>(R.id.fromManTagBg).setShowState(false)
                findViewById<SuperTextView>(R.id.fromManTagBg).setDrawableAsBackground(false)
                findViewById<SuperTextView>(R.id.fromManTagBg)
                    .setSolid(Color.parseColor(presenter?.getAvatarColor()))
                findViewById<MyNoSpaceTextView>(R.id.fromManTag).text = zipVO.tag1[0].toString()
                findViewById<TextView>(R.id.fromMan).text = zipVO.tag1
                findViewById<TextView>(R.id.fromNum).visibility = View.VISIBLE
                findViewById<TextView>(R.id.fromNum).text = zipVO.tag3
                findViewById<MyTextView>(R.id.call).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            findViewById<SuperTextView>(
                R.id.fromManTagBg,
            ).setShowState(false)
            findViewById<SuperTextView>(R.id.fromManTagBg)
                .setDrawableAsBackground(false)
            findViewById<SuperTextView>(R.id.fromManTagBg)
                .setSolid(
                    ResourceUtils.loadColor(
                        R.color.grayDark,
                    ),
                )
            findViewById<MyNoSpaceTextView>(R.id.fromManTag).text = "#"
            findViewById<TextView>(R.id.fromMan).text = zipVO.tag3
            findViewById<TextView>(
                R.id.fromNum,
            ).visibility = View.GONE
            findViewById<TextView>(R.id.fromNum).text = zipVO.tag3
            // The call button is shown only if tag3, with "(+" and ")" removed, passes
            // FormatUtils.isInteger. For example, "(+44)123" becomes "44123".
            if (FormatUtils.isInteger(zipVO.tag3.replace("(+", "").replace(")", ""))) {
                findViewById<MyTextView>(R.id.call).visibility = View.VISIBLE
            } else {
                findViewById<MyTextView>(R.id.call).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.replyId).visibility = View.VISIBLE
        findViewById<TextView>(R.id.replyId).text = zipVO.tag2
        // Used only for a contact that is not "from man", when the caller asked for the
        // add-contact button and the cached handshake enables adding contacts. The avatar is reset
        // to the gray "#" style, and the tag row is swapped for the add-contact button.
        if (showAddContact && !isFromMan &&
            TextrApplication.getInstance().cacheDaoManager.handShaking.enableAddContacts
        ) {
            findViewById<SuperTextView>(R.id.fromManTagBg).setShowState(false)
            findViewById<SuperTextView>(R.id.fromManTagBg).setDrawableAsBackground(false)
            findViewById<SuperTextView>(R.id.fromManTagBg)
                .setSolid(ResourceUtils.loadColor(R.color.grayDark))
            findViewById<MyNoSpaceTextView>(R.id.fromManTag).text = "#"
            findViewById<TextView>(R.id.fromMan).text = zipVO.tag3
            findViewById<TextView>(R.id.fromNum).visibility = View.GONE
            findViewById<MyTextView>(R.id.addContact).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tagHolder).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.addContact).visibility = View.GONE
            findViewById<LinearLayout>(R.id.tagHolder).visibility = View.VISIBLE
            // Tag colors and names come from the presenter as strings joined by "||,||". For
            // example, "#f00||,||#0f0||,||#00f" splits into three colors: the first two fill tag1
            // and tag2, and the third only makes moreTag visible.
            val tagColor0 = (presenter?.getTagColor() ?: "").split("||,||")
            val tagName0 = (presenter?.getTagName() ?: "").split("||,||")
            // Splitting a string always yields at least one element, so the empty-string check is
            // the guard that takes effect. The return exits showContactHeader, because this is its
            // last step.
            if (FormatUtils.isEmpty(presenter?.getTagColor() ?: "") || tagColor0.isEmpty()) {
                findViewById<TagView>(R.id.tag1).visibility = View.GONE
                findViewById<TagView>(R.id.tag2).visibility = View.GONE
                findViewById<MyTextView>(R.id.moreTag).visibility = View.GONE
                return
            }
            findViewById<TagView>(R.id.tag1).visibility = View.VISIBLE
            try {
                // The literal "#000" is drawn as grayDarkLight. Any color that Color.parseColor
                // rejects falls back to colorPrimary.
                if (tagColor0[0] == "#000") {
                    findViewById<TagView>(R.id.tag1)
                        .setSolidColor(ResourceUtils.loadColor(R.color.grayDarkLight))
                } else {
                    findViewById<TagView>(R.id.tag1).setSolidColor(Color.parseColor(tagColor0[0]))
                }
            } catch (e: Exception) {
                findViewById<TagView>(R.id.tag1)
                    .setSolidColor(ResourceUtils.loadColor(R.color.colorPrimary))
            }
            findViewById<TagView>(R.id.tag1).setText(tagName0[0])
            // With two or more tags, both chips are capped at R.dimen.tag_length so that they fit
            // side by side. With one tag, tag1 keeps its own width.
            if (tagColor0.size > 1) {
                findViewById<TagView>(R.id.tag2).visibility = View.VISIBLE
                findViewById<TagView>(R.id.tag2).setMaxWidth(R.dimen.tag_length)
                findViewById<TagView>(R.id.tag1).setMaxWidth(R.dimen.tag_length)
                try {
                    if (tagColor0[1] == "#000") {
                        findViewById<TagView>(R.id.tag2)
                            .setSolidColor(ResourceUtils.loadColor(R.color.grayDarkLight))
                    } else {
                        findViewById<TagView>(R.id.tag2).setSolidColor(Color.parseColor(tagColor0[1]))
                    }
                } catch (e: Exception) {
                    findViewById<TagView>(R.id.tag2)
                        .setSolidColor(ResourceUtils.loadColor(R.color.colorPrimary))
                }
                findViewById<TagView>(R.id.tag2).setText(tagName0[1])
                if (tagColor0.size > 2) {
                    findViewById<MyTextView>(R.id.moreTag).visibility = View.VISIBLE
                } else {
                    findViewById<MyTextView>(R.id.moreTag).visibility = View.GONE
                }
            } else {
                findViewById<TagView>(R.id.tag2).visibility = View.GONE
                findViewById<MyTextView>(R.id.moreTag).visibility = View.GONE
            }
        }
    }

    /**
     * Page 0 replaces the whole list. Any other page is appended only while itemCount / 20 still
     * equals that page number, so a late or repeated reply is dropped. For example, a reply for
     * page 2 arriving when 60 items are shown gives 60 / 20 = 3, not 2, so nothing is added. The
     * loading flag is cleared either way.
     */
    override fun insertMessages(messages: List<MessageVO>, page: Int) {
        loading = false
        if (page == 0) {
            adapter.setMessages(messages)
        } else {
            if (adapter.itemCount / 20 == page) {
                adapter.appendMessages(messages)
            }
        }
    }

    /**
     * Switching team closes this conversation.
     */
    override fun onChangeTeam(animated: Boolean) {
        finish()
    }

    /**
     * After a send changes state, page 0 is reloaded so the newest messages are shown. The animate
     * flag is passed on.
     */
    override fun onSendStateChanged(animate: Boolean) {
        presenter?.getChatRoomHistory(0, animate)
        pendingFlags = pendingFlags or 1
    }

    override fun requiresBundle(): Boolean = true
    override fun shouldReturnToMain(): Boolean = true

    override fun getTouchHideMode(): BaseActivity.TouchHideMode = BaseActivity.TouchHideMode.Above

    /**
     * Result code 263 carries the chosen photos in the "photos" list, and each is sent as a file.
     * Result code 268 carries a contact id under "HasUpdateSuccess_ID", which becomes the
     * presenter's contact before contact info is reloaded. Other codes, or a null data, are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 263 && data != null) {
            val imageList = data.extras!!.getParcelableArrayList<ImageMediaVO>("photos")!!
            // Send the selected photos one after another, 100 ms apart
            for (index in imageList.indices) {
                // Each photo is posted as a Choreographer frame callback delayed by 100 ms times
                // its index. Three photos are sent at about 0, 100 and 200 ms, in list order.
                Choreographer.getInstance()
                    .postFrameCallbackDelayed({ presenter?.sendFile(imageList[index]) }, 100L * index)
            }
            findViewById<MyRecyclerView>(R.id.recyclerView).scrollToPosition(0)
        } else if (resultCode == 268 && data != null) {
            val id = data.extras?.getString("HasUpdateSuccess_ID", "") ?: ""
            if (!FormatUtils.isEmpty(id)) {
                presenter?.setContactId(id)
                presenter?.getContactInfo(true)
            }
        }
    }

    /**
     * The activity registers with EventBus before posting SyncEvent and loading the conversation.
     * This way, new-message and contact events sent during the first load already reach the
     * subscribers below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(SyncEvent())
        loadSmsArgs()
    }

    /**
     * Voice playback is stopped and EventBus is unregistered before the base teardown. When
     * UserSettingsPrefs.getGradeNoticeDays(true) returns 5 and the cache holds this room's chat,
     * the permission prompt is shown with the current time.
     */
    override fun onDestroy() {
        adapter.stopPlayback()
        EventBus.getDefault().unregister(this)
        if (UserSettingsPrefs.getGradeNoticeDays(true) == 5) {
            if (TextrApplication.getInstance().cacheDaoManager.containsChat(presenter?.roomId ?: "")) {
                DeviceUtils.promptPermissionDialog(System.currentTimeMillis())
            }
        }
        super.onDestroy()
    }

    /**
     * Reached when start() relaunches the activity while it is on top. An intent whose SmsVO names
     * another team is ignored, so the current conversation stays. Otherwise the intent is stored
     * first, so that the new extras are the ones read when the presenter is rebuilt. The old
     * presenter is detached and replaced, and the conversation is reloaded from scratch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val smsVo = intent?.extras?.getParcelable<SmsVO>("-SMS_VO_INFORMATION-")
        if (!FormatUtils.isEmpty(smsVo?.teamId) && smsVo?.teamId != TextrApplication.getInstance().userSessionManager.currentUser.teamId) {
            return
        }
        setIntent(intent)
        if (presenter != null) {
            presenter?.detachView()
            presenter = null
        }
        if (presenter == null) {
            presenter = createPresenter()
        }
        loadSmsArgs()
    }

    /**
     * Closes a contact popup that onContactInfo may have opened, so that it does not outlive the
     * visible screen.
     */
    override fun onPause() {
        super.onPause()
        popupWindow?.dismiss()
    }

    /**
     * Runs on the main thread. A message for the open room reloads page 0 in place. A message for
     * any other room, or one arriving when there is no presenter (null never equals the room id of
     * a non-null message), is shown as a notification instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun notifyNewMessageEvent(msg: MessageInfoVO) {
        val msgRoomId = msg.msg.roomId
        val currentRoomId = presenter?.roomId
        if (msgRoomId == currentRoomId) {
            presenter?.getChatRoomHistory(0, true)
            pendingFlags = pendingFlags or 0x10
        } else {
            NotificationHelper.showNewMessage(msg)
        }
    }

    /**
     * The header is redrawn only if the presenter reports that the deleted contact was this room's
     * contact. The redraw is delayed 100 ms through a frame callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun notifyDeleteContactEvent(event: ContactDeleteEvent) {
        if (presenter?.clearContactIfMatch(event.contactId) == true) {
            Choreographer.getInstance().postFrameCallbackDelayed({ presenter?.showContactInfo() }, 100L)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun notifyReLoadContactEvent(
        event: ContactReloadEvent,
    ) {
        presenter?.getContactInfo(true)
    }

    companion object {
        /**
         * The SmsVO is stored under the same key that createPresenter and loadSmsArgs read back.
         */
        fun buildArgs(smsVO: SmsVO) = Bundle().apply {
            putParcelable("-SMS_VO_INFORMATION-", smsVO)
        }

        /**
         * Starts the screen through an implicit action limited to this app's package.
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it. FLAG_ACTIVITY_SINGLE_TOP
         * sends a repeat launch to onNewIntent when this screen is already on top.
         */
        fun start(context: Context, smsVO: SmsVO) {
            val intent = Intent("com.bribeza.ui.activity.ChatRoom")
            val bundle = buildArgs(smsVO)
            intent.putExtras(bundle)
            intent.addCategory("android.intent.category.DEFAULT")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(TextrApplication.getInstance().packageName)
            context.startActivity(intent)
        }
    }

    /**
     * A chosen template replaces the input text. The bar then switches to its typing state: the
     * arrow is shown and the photo/template row is hidden.
     */
    private fun onSmsTemplateClick(view: View?) {
        CustomPopupWindow.show(SmsTemplatePopup(this, object : Callback<SMSTemplateVO> {
            override fun call(value: SMSTemplateVO) {
                LogUtils.w(value)
                findViewById<EditText>(R.id.text).setText(value.text)
                findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
            }
        }))
    }

    /**
     * Tapping the arrow hides it and brings the photo and template buttons back.
     */
    private fun onArrowRightClick(view: View) {
        view.visibility = View.GONE
        findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
    }

    /**
     * Focus in the text box tints the send icon with colorPrimary and collapses the photo/template
     * row behind the arrow. Losing focus restores the row and the other tint.
     */
    private fun onTextFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            findViewById<MyTextView>(
                R.id.sendMessage,
            ).setDrawableTint(ResourceUtils.loadColor(R.color.colorPrimary))
            findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(
                ResourceUtils.loadColor(R.color.teamPositionCreator),
            )
            findViewById<MyTextView>(R.id.arrowRight).visibility = View.GONE
            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
        }
    }

    /**
     * Mirror of onTextFocusChange. When the list gains focus, the photo/template row is shown and
     * the arrow hidden. When the list loses focus, the arrow returns.
     */
    private fun onRecyclerFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            findViewById<MyTextView>(
                R.id.sendMessage,
            ).setDrawableTint(ResourceUtils.loadColor(R.color.colorPrimary))
            findViewById<MyTextView>(R.id.arrowRight).visibility = View.GONE
            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.VISIBLE
        } else {
            findViewById<MyTextView>(R.id.sendMessage).setDrawableTint(
                ResourceUtils.loadColor(R.color.teamPositionCreator),
            )
            findViewById<MyTextView>(R.id.arrowRight).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.photoAndSms).visibility = View.GONE
        }
    }

    /**
     * The current text goes to the presenter before the box is cleared. The list then jumps to
     * position 0, where the newest message sits.
     */
    private fun onSendClick(view: View?) {
        presenter?.sendMessage(
            findViewById<EditText>(R.id.text).text.toString()
        )
        findViewById<EditText>(R.id.text).setText("")
        findViewById<MyRecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    private fun onSelectPhotoClick(view: View?) {
        SelectPhotoActivity.start(this)
    }

    /**
     * The dialer opens only when tag3 from the presenter's zip info passes FormatUtils.isInteger
     * as it stands. Nothing happens when there is no presenter or no zip info.
     */
    private fun onCallClick(view: View?) {
        val zip = presenter?.buildZipInfo() ?: return
        if (FormatUtils.isInteger(zip.tag3)) {
            DialerActivity.launch(this, zip)
        }
    }

    /**
     * The presenter's reply arrives in onDialogList.
     */
    private fun onRefresh() {
        // Cleared in onDialogList, so overlapping pull-to-refresh gestures issue one request.
        if (!refreshing) {
            refreshing = true
            presenter?.getDialogList()
        }
    }

    private fun onFromManTagClick(view: View?) {
        presenter?.getContactInfo(false)
    }

    /**
     * The add-contact popup opens only through LoginGuard.runIfLoggedIn.
     */
    private fun onAddContactClick(view: View?) {
        LoginGuard.runIfLoggedIn(this, ::showAddContact2PopupWindow)
    }

    /**
     * Offers to save an unknown number, shown only when tag3 passes FormatUtils.isInteger. A
     * non-empty result is taken as the new contact id, and contact info is then reloaded so the
     * header switches to the saved contact.
     */
    private fun showAddContact2PopupWindow() {
        val zip = presenter?.buildZipInfo() ?: return
        if (FormatUtils.isInteger(zip.tag3)) {
            CustomPopupWindow.show(
                UnknownContactPopup(
                    this,
                    zip.tag2,
                    zip.tag3,
                    object : ContactEditPopup.LabelSelectListener {
                        override fun onLabelSelected(result: String) {
                            if (!FormatUtils.isEmpty(result)) {
                                presenter?.setContactId(result)
                                presenter?.getContactInfo(true)
                            }
                        }
                    },
                ),
            )
        }
    }

    /**
     * For an existing contact, the presenter receives its name, avatar color and tags, then
     * redraws the header. Otherwise a ContactInfoPopup opens and is kept in popupWindow so that
     * onPause can dismiss it.
     */
    override fun onContactInfo(contact: ContactItem, isContactExisted: Boolean) {
        LogUtils.w(contact)
        if (isContactExisted) {
            presenter?.setContactName(contact.name)
            presenter?.setTagInfo(
                contact.avatarColor,
                contact.tagColors,
                contact.tagNames,
            )
            presenter?.showContactInfo()
        } else {
            popupWindow =
                CustomPopupWindow.show(ContactInfoPopup(this, contact, true))
        }
    }

    /**
     * Shared by onCreate and onNewIntent. The header is drawn and history requested before the
     * bundle is read, so a missing SmsVO throws only after those calls. A contact id from the
     * SmsVO, when present, makes the presenter load that contact.
     */
    private fun loadSmsArgs() {
        presenter?.showContactInfo()
        // Page -2 is requested without animation. insertMessages accepts a non-zero page only
        // while itemCount / 20 equals that page, which for a negative page never holds.
        presenter?.getChatRoomHistory(-2, false)
        val smsVo = requiredBundle.getParcelable<SmsVO>("-SMS_VO_INFORMATION-")
            ?: throw IllegalArgumentException("No Found SmsVO")
        LogUtils.w(smsVo)
        if (!TextUtils.isEmpty(smsVo.contactId)) {
            presenter?.setContactId(smsVo.contactId)
            presenter?.getContactInfo(true)
        }
    }
}
