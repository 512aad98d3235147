/*
 * Composes one SMS campaign to a group of recipients, sent from one of the account's numbers,
 * either from scratch or prefilled from an existing task. The companion launch loads the account's
 * phone numbers first and opens the screen only when at least one exists, passing the mode, the
 * task and the number list in a bundle. onBundleReceived picks the sender, initViews fills the
 * form, and the listeners react to edits. New recipient lists arrive through onNewIntent or
 * onActivityResult; each replaces contacts and asks the presenter for rates, and the rate
 * callbacks redraw the recipient strip and the cost labels. The suffix is added to the text when
 * sending and is counted in every length and segment figure.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import adapters.SimpleTextWatcher
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import app.preview.CloseDialogBase as ContactInputStrategy
import app.view.SendMessageGroupView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.NumberVO
import com.bribeza.bean.RateVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SelectNumberItem
import com.bribeza.bean.TaskIdVO
import com.bribeza.bean.TaskVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.SendMessageGroupPresenter
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.KeyboardVisibilityObserver
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.CenterCheckBox
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyTextView
import app.text.KeywordMatcher
import kotlin.math.ceil

@SuppressLint("SetTextI18n")
class SendMessageGroupActivity : BaseMvpActivity<SendMessageGroupPresenter>(), SendMessageGroupView {

    /**
     * Holds every sender number plus selectIndex, the position of the one in use. It is lateinit,
     * so reading it before onBundleReceived assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMyPhone: SelectAccountPhoneVO
    /**
     * Assigned only in MODE_EDIT; the normal-mode paths never read it.
     */
    private lateinit var taskVO: TaskVO
    /**
     * The last rate passed to onRateChecked. It stays null until then, and while it is null the
     * text watcher skips the cost update.
     */
    private var rate: RateVO? = null

    /**
     * Inflated in initViews and attached the first time Unicode text is counted. It is set to null
     * once dismissed, so countSegments never shows the tip again in this activity instance.
     */
    private var unicodeTipView: View? = null

    /**
     * Reused each time the tip is attached; its height is overwritten with the container's current
     * height first.
     */
    private val unicodeTipParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun getLayoutId(): Int = R.layout.activity_send_message_group

    companion object {

        /**
         * Shows a loading dialog and subscribes to the account-phones request. The tag string and
         * the trailing true go to subscribeCompat unchanged, and both callbacks dismiss the same
         * dialog before doing anything else.
         */
        fun launch(activity: BaseActivity, mode: GroupType, vo: TaskVO?) {
            LoadingProgressDialog.show2(activity)
            activity.subscribeCompat(
                "getNumberListByAccountAtSendMessageGroupActivity",
                TextrApplication.getInstance().domain.getAccountPhones(),
                { onNumbersLoaded(activity, mode, vo, it) },
                { onLoadError(activity, it) },
                true
            )
        }

        /**
         * With no numbers, an alert says there is nothing to send from; on confirm, owners go on
         * to ChooseNumberActivity and other roles only close the dialog. Otherwise this activity
         * starts for a result with request code 254 and the same three keys that onBundleReceived
         * reads.
         */
        private fun onNumbersLoaded(activity: BaseActivity, mode: GroupType, vo: TaskVO?, it: SelectAccountPhoneVO) {
            LoadingProgressDialog.dismiss(activity)
            if (it.numberList.isNullOrEmpty()) {
                // The role check compares against the exact string "Owner"; any other value,
                // including a different case, counts as a plain user and changes the dialog text.
                val isOwner = TextrApplication.getInstance().cacheDaoManager.userInfo.role == "Owner"
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(R.string.no_numbers))
                    .setMessage(ResourceUtils.loadString(if(isOwner)R.string.p10_TT20_9_t1 else R.string.p10_TT20_9_t1_user))
                    .setIcon(R.mipmap.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.message9_p11_15_1_t4) { di, _ -> onNumberChooserConfirm(isOwner, di) }
                    .show()
                    .show()
            } else {
                val intent = Intent(activity, SendMessageGroupActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("-MODE_TYPE-", mode)
                // vo may be null in normal mode; putParcelable accepts null, and onBundleReceived
                // reads this key only in MODE_EDIT.
                bundle.putParcelable("-TASK_INFO-", vo)
                bundle.putParcelable("-MY_NUMBER_LIST-", it)
                intent.putExtras(bundle)
                activity.startActivityForResult(intent, 254)
            }
        }

        /**
         * The dialog always closes; only owners continue to the number chooser.
         */
        private fun onNumberChooserConfirm(isOwner: Boolean, di: DialogInterface) {
            di.dismiss()
            if (isOwner) {
                ChooseNumberActivity.startByAction(false)
            }
        }

        /**
         * Tears down the loading dialog the same way as the success path, then hands the error to
         * the base activity's handler.
         */
        private fun onLoadError(activity: BaseActivity, e1: Throwable) {
            LoadingProgressDialog.dismiss(activity)
            activity.handleRequestError(e1)
        }
    }

    /**
     * MODE_NORMAL starts a blank message and MODE_EDIT refills recipients and text from a TaskVO.
     * The same values go to SelectGroupContactActivity to say whether a list already exists.
     */
    enum class GroupType {
        MODE_NORMAL, MODE_EDIT
    }

    /**
     * Length of suffix. It is added to the typed length so the counter shows what will actually be
     * sent.
     */
    private var messageLength = 0
    /**
     * Added to the content when sending; initViews builds it as a newline followed by the
     * localized sent-from text.
     */
    private var suffix: String = ""

    /**
     * Replaced wholesale whenever a recipient list comes back; its size multiplies the
     * per-recipient cost into the total.
     */
    private var selectedItems = mutableListOf<ContactItem>()
    /**
     * The recipients that are shown and sent. It is refilled from selectedItems with addAll, so
     * clearing one list does not empty the other.
     */
    private var contacts = mutableListOf<ContactItem>()
    private var mode = GroupType.MODE_NORMAL

    override fun requiresBundle(): Boolean = true

    override fun createPresenter() = SendMessageGroupPresenter(this).apply { attachView(this@SendMessageGroupActivity) }

    /**
     * Reads the sender list and the mode; the mode is cast without a null check, so a missing key
     * throws. In edit mode it tries to reuse the task's sender: first an active (status 1) number
     * whose telCode plus number equals taskVO.from, e.g. "447700900123" matches telCode "44" with
     * number "7700900123". The any call stops at the first hit, after setting selectIndex. If
     * neither this nor the fallback search finds a match, selectIndex keeps the value it arrived
     * with.
     */
    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        bundle.getParcelable<SelectAccountPhoneVO>("-MY_NUMBER_LIST-")?.let { mMyPhone = it }
        mode = bundle.getSerializable("-MODE_TYPE-") as GroupType

        if (mode == GroupType.MODE_EDIT) {
            bundle.getParcelable<TaskVO>("-TASK_INFO-")?.let { taskVO = it }
            LogUtils.w(taskVO)

            var isEqual = mMyPhone.numberList.any {
                if (taskVO.from == it.telCode + it.number) {
                    if (it.status == 1) {
                        mMyPhone.selectIndex = mMyPhone.numberList.indexOf(it)
                        true
                    } else false
                } else false
            }
            // No exact sender match: fall back to the first active number with the same country code
            if (!isEqual) {
                for (item in mMyPhone.numberList) {
                    if (item.status == 1) {
                        if (taskVO.from.startsWith(item.telCode)) {
                            mMyPhone.selectIndex = mMyPhone.numberList.indexOf(item)
                            break
                        }
                    }
                }
            }
            // Passes the chosen entry on so selectFromNumber can find it again by equality, label
            // the field and store it as the preferred sender.
            selectFromNumber(mMyPhone.numberList[mMyPhone.selectIndex])
        } else {
            selectFromNumber(null)
        }
    }

    /**
     * Relies on mode, and in edit mode on taskVO, already being set by onBundleReceived.
     */
    override fun initViews() {
        super.initViews()
        statusBar?.text = ResourceUtils.loadString(R.string.compose_send_message)
        KeyboardVisibilityObserver.attach(findViewById(android.R.id.content))

        findViewById<EditText>(R.id.campaignName).setText(generateCampaignName())
        //因为动态的添加所以每次进入Activity都需要清除数据
        findViewById<LinearLayout>(R.id.toManList).removeAllViews()
        findViewById<TextView>(R.id.mv_reply_content).visibility = android.view.View.GONE
        // Inflated without a parent; countSegments attaches it only once Unicode appears.
        unicodeTipView = LayoutInflater.from(this).inflate(R.layout.layout_unicode_tip, null)
        // Shows one segment before anything is typed.
        findViewById<MyTextView>(R.id.characters).text = String.format(ResourceUtils.loadString(R.string.p11_text_characters_1), 1)
        suffix = "\n${ResourceUtils.loadString(R.string.sent_from_text)}"
        // The counter starts at the suffix length alone, because even an empty message carries the
        // suffix.
        messageLength = suffix.length
        findViewById<MyTextView>(R.id.mv_msg_length).text = "$messageLength"

        when (mode) {
            GroupType.MODE_NORMAL -> {
                findViewById<MyTextView>(R.id.totalCost).visibility = android.view.View.GONE
                findViewById<MyTextView>(R.id.fee).visibility = android.view.View.GONE
                // With no recipients yet, the strip shows the placeholder entry and focus goes to
                // the message box.
                showEmptyRecipients()
                findViewById<android.widget.EditText>(R.id.content).requestFocus()
            }
            GroupType.MODE_EDIT -> {
                findViewById<MyTextView>(R.id.totalCost).visibility = android.view.View.VISIBLE
                findViewById<MyTextView>(R.id.fee).visibility = android.view.View.VISIBLE
                selectedItems.clear()
                contacts.clear()
                // taskVO.to is a comma-separated list of numbers. Each number becomes a selected
                // contact named after that number and holding one selected NumberVO, so
                // "15551234,15559876" gives two contacts. The cast requires ContactItem's
                // numberList to be a MutableList at runtime.
                val split = taskVO.to.split(",")
                split.forEach {
                    val contactItem = ContactItem()
                    contactItem.name = it
                    contactItem.isSelected = true
                    val numberVO = NumberVO()
                    numberVO.isSelected = true
                    numberVO.number = it
                    (contactItem.numberList as MutableList<NumberVO>).add(numberVO)
                    selectedItems.add(contactItem)
                }
                contacts.addAll(selectedItems)
                // The stored text already ends with the suffix; removing it here keeps the send
                // button from adding it a second time.
                findViewById<android.widget.EditText>(R.id.content).setText(taskVO.text.removeSuffix(suffix))
                // Puts the cursor at the end of the restored text.
                findViewById<android.widget.EditText>(R.id.content).setSelection(findViewById<android.widget.EditText>(R.id.content).text.toString().length)
                findViewById<MyTextView>(R.id.mv_msg_length).text = "${messageLength + findViewById<android.widget.EditText>(R.id.content).text.length}"
                // Requests rates with the original comma-separated recipient string rather than
                // the rebuilt contacts.
                mPresenter?.fetchTaskRate(taskVO.to)
            }
        }
    }

    /**
     * Keeps the rate for the text watcher. When the rate lists invalid numbers, the rate and the
     * current contacts go to presenter.validateContacts instead of being shown; otherwise the
     * costs are shown at once.
     */
    override fun onRateChecked(vo: RateVO) {
        rate = vo
        if (vo.invalidList.isNotEmpty()) {
            mPresenter?.validateContacts(vo, contacts)
        } else {
            showRate(vo)
        }
    }

    /**
     * Returns early on an empty list because showSingleRecipient reads contacts[0].
     */
    override fun showRate(rateVo: RateVO) {
        if (contacts.isEmpty()) return
        showSingleRecipient()
        updateRateInfo(rateVo)
    }

    /**
     * Shows all four cost labels and enables sending when there are contacts and text; it never
     * disables the button, which is left to the text watcher. The per-recipient cost is segments
     * times vo.rate, and the total multiplies that by selectedItems.size: 2 segments at 0.0075
     * give 0.015, and 3 recipients give 0.045. The fee label counts phone numbers across all
     * contacts, which exceeds the contact count when a contact has several numbers.
     */
    private fun updateRateInfo(vo: RateVO) {
        findViewById<MyTextView>(R.id.rate).visibility = android.view.View.VISIBLE
        findViewById<MyTextView>(R.id.characters).visibility = android.view.View.VISIBLE
        findViewById<MyTextView>(R.id.totalCost).visibility = android.view.View.VISIBLE
        findViewById<MyTextView>(R.id.fee).visibility = android.view.View.VISIBLE

        if (contacts.isNotEmpty() && FormatUtils.isNotEmpty(findViewById<android.widget.EditText>(R.id.content).text.toString())) {
            findViewById<MyTextView>(R.id.sendMessage).setSolid(ResourceUtils.loadColor(R.color.blue_30B9F))
            findViewById<MyTextView>(R.id.sendMessage).isEnabled = true
        }

        // The suffix is included in the count, so a message that fits in one segment on its own
        // can spill into a second once the suffix is added.
        val num = countSegments(findViewById<android.widget.EditText>(R.id.content).text.toString() + suffix)
        val originRate = num * vo.rate
        findViewById<MyTextView>(R.id.rate).text = String.format(ResourceUtils.loadString(R.string.send_text_rate_4_p63_8_t5), FormatUtils.formatFourDecimals(originRate))
        findViewById<MyTextView>(R.id.characters).text = String.format(ResourceUtils.loadString(R.string.p11_text_characters_1), num)
        findViewById<MyTextView>(R.id.totalCost).text = String.format(ResourceUtils.loadString(R.string.p11_total_cost), FormatUtils.formatFourDecimals(originRate * selectedItems.size))
        var totalNumberCount = 0
        for (contact in contacts) {
            totalNumberCount += contact.numberList.size
        }
        findViewById<MyTextView>(R.id.fee).text = String.format(ResourceUtils.loadString(R.string.p30_fee), totalNumberCount)
    }

    // SMS segment count: 70/67 characters per part for Unicode text, 160/153 otherwise
    private fun countSegments(text: String): Int {
        // Example: 200 plain characters exceed 160, giving ceil(200 / 153) = 2 segments; 140
        // characters that include a Unicode character exceed 70, giving ceil(140 / 67) = 3. As a
        // side effect, the first Unicode text attaches the tip view to rl_unicode_tip.
        val containsUnicode = containsUnicode(text)
        if (containsUnicode) {
            unicodeTipView?.let {
                // findViewById searches descendants, so a tv_details already inside the container
                // means the tip is attached and must not be added twice.
                if (findViewById<RelativeLayout>(R.id.rl_unicode_tip).findViewById<android.view.View>(R.id.tv_details) == null) {
                    // The help word is coloured and underlined through HTML markup, which
                    // Html.fromHtml turns into spans.
                    val tip = "${ResourceUtils.loadString(R.string.unicode_not_supported)} <font color = #02A2FF><u>${ResourceUtils.loadString(R.string.help)}</u></font>${ResourceUtils.loadString(R.string.medium_tip)}"
                    it.findViewById<TextView>(R.id.tv_details)?.text = Html.fromHtml(tip)
                    // Copies the container's height at this moment into the shared params.
                    unicodeTipParams.height = findViewById<RelativeLayout>(R.id.rl_unicode_tip).height
                    LogUtils.w(unicodeTipParams)
                    LogUtils.d(unicodeTipParams.height)
                    findViewById<RelativeLayout>(R.id.rl_unicode_tip).addView(it, unicodeTipParams)
                    // The close icon removes the tip and nulls unicodeTipView; tapping the text
                    // opens the character-count dialog.
                    it.findViewById<ImageView>(R.id.tv_cancel)?.setOnClickListener(dismissUnicodeTip())
                    it.findViewById<TextView>(R.id.tv_details)?.setOnClickListener(showDialog())
                }
            }

            return if (text.length <= 70) 1 else {
                ceil(text.length / 67.toDouble()).toInt()
            }
        } else {
            return if (text.length <= 160) 1 else {
                ceil(text.length / 153.toDouble()).toInt()
            }
        }
    }

    /**
     * Returns a click handler that opens the character-count dialog, the same layout the
     * characters label opens.
     */
    private fun showDialog(): (View) -> Unit = {
        object : ContactInputStrategy(this@SendMessageGroupActivity) {
            override fun createView(inflater: LayoutInflater): android.view.View {
                return inflater.inflate(R.layout.layout_fragment_text_count_dialog, null)
            }
        }.show()
    }

    /**
     * Setting the field to null after removing the view is what stops countSegments from attaching
     * the tip again.
     */
    private fun dismissUnicodeTip(): (android.view.View) -> Unit = {
        findViewById<RelativeLayout>(R.id.rl_unicode_tip).removeView(unicodeTipView)
        unicodeTipView = null
    }

    override fun initListeners() {
        super.initListeners()
        // Tapping the segment count or the total cost opens an information dialog, built by
        // overriding createView on ContactInputStrategy.
        findViewById<MyTextView>(R.id.characters).setOnClickListener {
            object : ContactInputStrategy(this@SendMessageGroupActivity) {
                override fun createView(inflater: LayoutInflater): android.view.View {
                    return inflater.inflate(R.layout.layout_fragment_text_count_dialog, null)
                }
            }.show()

        }
        findViewById<MyTextView>(R.id.totalCost).setOnClickListener {
            object : ContactInputStrategy(this@SendMessageGroupActivity) {
                override fun createView(inflater: LayoutInflater): android.view.View {
                    return inflater.inflate(R.layout.layout_price_dialog, null)
                }
            }.show()
        }
        findViewById<CenterCheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.mv_reply_content).visibility = if (isChecked) android.view.View.VISIBLE else android.view.View.GONE
        }
        // Tapping anywhere on the reply row toggles the checkbox through performClick, which runs
        // the listener above.
        findViewById<RelativeLayout>(R.id.rl_reply).setOnClickListener {
            findViewById<CenterCheckBox>(R.id.checkBox).performClick()
        }
        findViewById<android.widget.EditText>(R.id.content).addTextChangedListener(object : SimpleTextWatcher() {
            // Runs after each edit. With a KeywordMatcher match and a known rate, the costs are
            // recomputed and sending is enabled if there are contacts. With a match but no rate
            // yet, sending is enabled even without contacts. Without a match, total and fee are
            // hidden and the button turns gray and disabled. The length label always shows the
            // typed length plus the suffix length.
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val isMatched = KeywordMatcher.matches(s.toString())
                if (isMatched && rate != null) {
                    updateRateInfo(rate!!)
                    if (contacts.isNotEmpty()) {
                        findViewById<MyTextView>(R.id.sendMessage).setSolid(ResourceUtils.loadColor(R.color.blue_30B9F))
                        findViewById<MyTextView>(R.id.sendMessage).isEnabled = true
                    }
                } else if (KeywordMatcher.matches(s.toString())) {
                    findViewById<MyTextView>(R.id.sendMessage).setSolid(ResourceUtils.loadColor(R.color.blue_30B9F))
                    findViewById<MyTextView>(R.id.sendMessage).isEnabled = true
                } else {
                    hideCostViews()
                    findViewById<MyTextView>(R.id.sendMessage).setSolid(ResourceUtils.loadColor(R.color.gray_E1E2E4E1))
                    findViewById<MyTextView>(R.id.sendMessage).isEnabled = false
                }
                findViewById<MyTextView>(R.id.mv_msg_length).text = "${s.toString().length + messageLength}"
            }
        })

        findViewById<MyTextView>(R.id.fromMan).setOnClickListener { SelectPhoneActivity.start(this) }

        // With no recipients the picker opens empty in normal mode; otherwise it opens in edit
        // mode, preloaded with the current contacts.
        findViewById<LinearLayout>(R.id.toManList).setOnClickListener {
            if (contacts.size == 0)
                SelectGroupContactActivity.start(this@SendMessageGroupActivity, GroupType.MODE_NORMAL)
            else
                SelectGroupContactActivity.startWithInfo(this@SendMessageGroupActivity, GroupType.MODE_EDIT, ContactListInfo(contacts))
        }

        // Does nothing while there is no presenter; the text sent is the content followed by the
        // suffix.
        findViewById<MyTextView>(R.id.sendMessage).setOnClickListener {
            val presenter = mPresenter ?: return@setOnClickListener
            presenter.createTask(
                findViewById<android.widget.EditText>(R.id.campaignName).text.toString(),
                contacts,
                findViewById<android.widget.EditText>(R.id.content).text.toString() + suffix
            )
        }
    }

    /**
     * Produces "Campaign_" followed by FormatUtils' file timestamp for the current time; it is
     * built once, when the views are set up.
     */
    private fun generateCampaignName(): String =
        "Campaign_" + FormatUtils.formatFileTimestamp(System.currentTimeMillis())

    /**
     * Handles a recipient list delivered to the running activity. The intent, its extras and the
     * "mSelectIDS" list are asserted non-null, so a missing one throws. As with result 262, an
     * empty list resets the strip and a non-empty one triggers a rate request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val recall = intent!!.extras!!
        selectedItems = recall.getParcelableArrayList<ContactItem>("mSelectIDS")!!
        contacts.clear()
        contacts.addAll(selectedItems)
        if (contacts.isEmpty()) {
            showEmptyRecipients()
        } else {
            mPresenter?.fetchRateForContacts(contacts)
        }
    }

    /**
     * Re-enables the send button and offers two ways out, both of which close this screen.
     */
    override fun onTaskCreated(vo: TaskIdVO) {
        findViewById<MyTextView>(R.id.sendMessage).isEnabled = true
        AlertDialogBuilder(this)
            .setTitle(ResourceUtils.loadString(R.string.group_message_sent_title))
            .setMessage(ResourceUtils.loadString(R.string.group_message_sent_message))
            .setIcon(R.mipmap.ic_dialog_success)
            .setPositiveButtonRes(R.string.campaign_detail_link_text) { di, _ ->
                val bundle = Bundle()
                // The created task id goes to CowsOnDiscountActivity under the key "TaskIdVO", and
                // this activity finishes after starting it.
                bundle.putParcelable("TaskIdVO", vo)
                CowsOnDiscountActivity.start(this@SendMessageGroupActivity, bundle)
                di.dismiss()
                finish()
            }
            .setNegativeButtonRes(R.string.check_group_message_button_text) { di, _ ->
                di.dismiss()
                finish()
            }
            .show()
            .show()
    }

    /**
     * Only request code 254 is handled. Result 262 carries a new recipient list under
     * "mSelectIDS", and result 250 carries a chosen sender under "MyPhone"; other codes and null
     * data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 254) {
            if (resultCode == 262 && data != null) {
                val recall = data.extras!!
                selectedItems = recall.getParcelableArrayList<ContactItem>("mSelectIDS")!!
                contacts.clear()
                contacts.addAll(selectedItems)
                if (contacts.isEmpty()) {
                    showEmptyRecipients()
                } else {
                    mPresenter?.fetchRateForContacts(contacts)
                }
            } else if (resultCode == 250 && data != null) {
                // d may be null, in which case selectFromNumber falls back to the saved sender or
                // the first active one.
                val d = data.extras?.getParcelable<SelectNumberItem>("MyPhone")
                selectFromNumber(d)
                // Drop recipients whose number does not match the selected sender's country code
                val iterator = contacts.iterator()
                while (iterator.hasNext()) {
                    val toNumberList = iterator.next().numberList[0].number
                    if (!toNumberList.startsWith(mMyPhone.numberList[mMyPhone.selectIndex].telCode)) {
                        iterator.remove()
                    }
                }
                // selectedItems becomes a copy so the total-cost multiplier matches the filtered
                // list.
                selectedItems = contacts.toMutableList()
                if (contacts.isEmpty()) {
                    showEmptyRecipients()
                } else {
                    mPresenter?.fetchRateForContacts(contacts)
                }
            }
        }
    }

    /**
     * Sets mMyPhone.selectIndex, labels the sender field and saves the choice. Without an item, it
     * prefers the number saved in UserSettingsPrefs if that number is still active (status 1), and
     * otherwise the first active number. With an item, it matches by equality. If nothing matches,
     * selectIndex is left unchanged.
     */
    private fun selectFromNumber(item: SelectNumberItem?) {
        if (item == null) {
            val getCacheDaoManager = UserSettingsPrefs.getSelectedSelectNumber()
            if (FormatUtils.isEmpty(getCacheDaoManager)) {
                for (i in 0 until mMyPhone.numberList.size) {
                    if (mMyPhone.numberList[i].status == 1) {
                        mMyPhone.selectIndex = i
                        break
                    }
                }
            } else {
                for (i in 0 until mMyPhone.numberList.size) {
                    val iNumberVO = mMyPhone.numberList[i]
                    if (iNumberVO.status == 1 && iNumberVO.number == getCacheDaoManager) {
                        mMyPhone.selectIndex = i
                        break
                    }
                }
            }
        } else {
            for ((index, iNumberVO) in mMyPhone.numberList.withIndex()) {
                if (iNumberVO == item) {
                    mMyPhone.selectIndex = index
                    break
                }
            }
        }

        // Shows "(+telCode)number" when the name is just the full number, and puts the name in
        // front otherwise: name "15551234", telCode "1" and number "5551234" give "(+1)5551234".
        val myInfoDataBean = mMyPhone.numberList[mMyPhone.selectIndex]
        val number: String = if (myInfoDataBean.name == myInfoDataBean.telCode + myInfoDataBean.number) {
            "(+" + myInfoDataBean.telCode + ")" + myInfoDataBean.number
        } else
            "${myInfoDataBean.name} (+${myInfoDataBean.telCode})${myInfoDataBean.number}"
        findViewById<MyTextView>(R.id.fromMan).text = number
        findViewById<MyTextView>(R.id.fromMan).setStrokeWidth(ResourceUtils.dpToPx(1F))
        findViewById<MyTextView>(R.id.fromMan).setPadding(ResourceUtils.getPixelSize(R.dimen.f12), 0, ResourceUtils.getPixelSize(R.dimen.f12), 0)
        // Switching to a number with a different country code resets the recipient strip to the
        // placeholder before the new code is saved; the contacts list itself is not changed here.
        if (UserSettingsPrefs.getServiceTelCode() != myInfoDataBean.telCode) {
            showEmptyRecipients()
        }
        // These saved values are what a later call without an item reads back.
        UserSettingsPrefs.saveServiceTelCode(myInfoDataBean.telCode)
        UserSettingsPrefs.setSelectedSelectNumber(myInfoDataBean.number)
        mPresenter?.setPhoneNumber(myInfoDataBean.name, myInfoDataBean.telCode, myInfoDataBean.number)
    }

    /**
     * Returns true at the first character whose code is above 128, e.g. 'é' (233); plain ASCII
     * text returns false and is counted with the 160/153 limits.
     */
    private fun containsUnicode(text: String): Boolean {
        for (ch in text) {
            if (ch.toInt() > 128) {
                return true
            }
        }
        return false
    }

    /**
     * Replaces the recipient strip with a single placeholder entry whose avatar is hidden.
     */
    private fun showEmptyRecipients() {
        findViewById<LinearLayout>(R.id.toManList).removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_contact_single, null)
        view.findViewById<com.coorchice.library.SuperTextView>(R.id.mf_contact_info_name_addons_txt).setPadding(ResourceUtils.getPixelSize(R.dimen.f12), 0, ResourceUtils.getPixelSize(R.dimen.f12), 0)
        view.findViewById<android.widget.RelativeLayout>(R.id.fl_avatar_container).visibility = android.view.View.GONE
        findViewById<LinearLayout>(R.id.toManList).addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows only the first contact, followed by a summary view when there are more. It needs a
     * non-empty contacts list and a first number that is a NumberVO.
     */
    private fun showSingleRecipient() {
        findViewById<LinearLayout>(R.id.toManList).removeAllViews()
        val contactItem = contacts[0]
        val contactMVO = contactItem.numberList[0] as NumberVO
        val contactName = contactItem.name
        val view = LayoutInflater.from(this).inflate(R.layout.layout_contact_single, null)
        val name = view.findViewById<com.coorchice.library.SuperTextView>(R.id.mf_contact_info_name_addons_txt)
        val avatar = view.findViewById<MyNoSpaceTextView>(R.id.mf_contact_info_img)
        val header = view.findViewById<com.coorchice.library.SuperTextView>(R.id.mf_contact_info_img_layout)

        // For a nameless contact, the telCode is cut from the front of the number by its length:
        // telCode "1" and number "15551234" give "(+1)5551234", with "#" as the avatar and a gray
        // header. substring throws if the number is shorter than the telCode.
        if (FormatUtils.isEmpty(contactName) && !FormatUtils.isEmpty(contactMVO.number)) {
            val telCode = contactMVO.telCode
            val number = contactMVO.number.substring(contactMVO.telCode.length)
            name.text = "(+$telCode)$number"
            avatar.text = "#"
            header.setSolid(ResourceUtils.loadColor(R.color.gray_999999))
        } else {
            // Named contacts use the first character of the name as the avatar.
            if (FormatUtils.isNotEmpty(contactName)) {
                name.text = contactName
                avatar.text = contactName[0].toString()
            } else {
                if (FormatUtils.isEmpty(contactMVO.telCode)) {
                    name.text = "+" + contactMVO.number
                } else {
                    val telCode = contactMVO.telCode
                    val number = contactMVO.number.substring(contactMVO.telCode.length)
                    val tempFixNumber = "(+$telCode)$number"
                    name.text = tempFixNumber
                }
            }
            val color: Int
            // The header colour comes from the first tag. No tags gives gray_999999, the string
            // "#000" maps to gray_444444, and anything else goes through Color.parseColor, which
            // throws IllegalArgumentException on a value it cannot parse.
            if (contactItem.tags.isEmpty()) {
                color = ResourceUtils.loadColor(R.color.gray_999999)
            } else {
                if (contactItem.tags[0].color == "#000") {
                    color = ResourceUtils.loadColor(R.color.gray_444444)
                } else
                    color = Color.parseColor(contactItem.tags[0].color)
            }
            header.setSolid(color)
        }
        findViewById<LinearLayout>(R.id.toManList).addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        // The summary view is added only when there are two or more contacts.
        if (contacts.size > 1) {
            val multiView = LayoutInflater.from(this).inflate(R.layout.layout_contact_multi, null)
            findViewById<LinearLayout>(R.id.toManList).addView(multiView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Hides only the total and the fee; the per-message rate and segment labels keep their last
     * values.
     */
    private fun hideCostViews() {
        findViewById<MyTextView>(R.id.totalCost).visibility = android.view.View.GONE
        findViewById<MyTextView>(R.id.fee).visibility = android.view.View.GONE
    }

    /**
     * Errors reported to this view are only logged; nothing on screen changes.
     */
    override fun onErrorReceived(throwable: Throwable, code: Int, message: String) {
        LogUtils.e(throwable)
    }
}
