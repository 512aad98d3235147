/*
 * Runs the dialer screen: a keypad that types into a phone field, a list of recent calls filtered
 * by what is typed, and a picker for which of the account's own numbers places the call. The
 * companion launchers fetch the account phones first and open the screen only when that list is
 * non-empty, passing both the list and optional reply info in the bundle. User actions go to
 * CallPresenter, and results come back through the DialerView overrides such as showCountryInfo,
 * showCallTarget and showQRates. initViews reads myPhone, so the bundle must have set it first,
 * because an unset lateinit throws on access.
 */
package com.bribeza.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.BounceInterpolator
import adapter.KeyPadAdapter
import adapter.OperationAdapter
import adapters.Callback3
import adapters.EmptyAnimatorListener
import app.preview.AlertDialogBuilder
import app.preview.AlertDialogBuilder2
import app.preview.CornerMenuDialog
import app.preview.MenuItem
import app.view.DialerView
import app.account.UserProfile as RecentCallVO
import app.event.RefreshEvent2
import app.message.UserSettingsPrefs
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.coorchice.library.SuperTextView
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.CountryInfo
import com.bribeza.bean.IdVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.QRatesVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SelectNumberItem
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.CallPresenter
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.PhoneEditText
import com.bribeza.widget.WrapContentGridLayoutManager
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.AccountPhonePopupStrategy
import com.bribeza.widget.customPopupWindowBuilder.strategy.GenericSelectPopup
import dialogs.CustomPopupWindow
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dialer.*
import org.greenrobot.eventbus.EventBus

class DialerActivity : BaseMvpActivity<CallPresenter>(), DialerView {

    companion object {

        /**
         * Fetches the account phones on the io scheduler and delivers the result on the main
         * thread to LaunchObserver, which either opens the dialer or explains why it cannot. No
         * loading indicator is shown while the request runs.
         */
        fun launch(activity: Context, data: ZipVO?) {
            val observer = LaunchObserver(activity, data)
            TextrApplication.getInstance().domain.getAccountPhones()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        }

        /**
         * Handles the phone lookup for launch; subscription and completion are ignored, so only
         * onNext and onError have effects.
         */
        class LaunchObserver(private val activity: Context, private val data: ZipVO?) :
            Observer<SelectAccountPhoneVO> {

            override fun onSubscribe(d: Disposable) {

            }

            /**
             * A null or empty numberList blocks the dialer. The dialog text depends on the cached
             * role and on manageList. For example, an owner with a manage list gets the assigned
             * title and the owner-manage message, while a non-owner always gets the member
             * message.
             */
            override fun onNext(result: SelectAccountPhoneVO) {
                val numberList = result.numberList
                if (numberList.isNullOrEmpty()) {
                    val isOwner =
                        TextrApplication.getInstance().cacheDaoManager.getHandShaking().role == "Owner"
                    val hasManage = result.manageList.isNotEmpty()
                    AlertDialogBuilder(activity)
                        .setTitle(ResourceUtils.loadString(if (hasManage) R.string.no_number_assigned_title else R.string.no_number_title))
                        .setMessage(
                            ResourceUtils.loadString(
                                if (isOwner) if (hasManage) R.string.no_number_owner_manage_message else R.string.no_number_owner_message else R.string.no_number_member_message
                            )
                        )
                        .setIcon(R.mipmap.icon_go_to_web)
                        .setPositiveButtonRes(R.string.button_got_it) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            // Only owners are redirected after dismissing. With manage entries
                            // they go to the number manager, otherwise to number selection; other
                            // roles just close the dialog.
                            if (isOwner) {
                                if (hasManage) {
                                    PhoneNumberActivity.openManager()
                                } else {
                                    ChooseNumberActivity.startByAction(false)
                                }
                            }
                        }.show().show()
                } else {
                    // Opens the dialer through its action string, limited to this app's package.
                    // The two parcelables use the same keys that onBundleReceived reads back.
                    val intent = Intent("com.bribeza.ui.activity.Dialer")
                    val bundle = Bundle()
                    bundle.putParcelable("-REPLY_INFO-", data)
                    bundle.putParcelable("-MY_NUMBER_LIST-", result)
                    intent.putExtras(bundle)
                    // NEW_TASK lets a plain Context start the activity. SINGLE_TOP means a dialer
                    // already on top gets onNewIntent, which re-reads this bundle instead of
                    // creating a second screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.setPackage(TextrApplication.getInstance().packageName)
                    activity.startActivity(intent)
                }
            }

            /**
             * Shows the throwable's message in a failure dialog; the dialer is not opened.
             */
            override fun onError(e: Throwable) {
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(R.string.dialog_title_oops))
                    .setMessage(e.message)
                    .setIcon(R.mipmap.icon_dialog_failure)
                    .setPositiveButtonRes(R.string.dialog_button_ok) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .show().show()
            }

            override fun onComplete() {}

        }

        /**
         * Same flow as launch, but it shows a loading dialog before subscribing. Its observer
         * dismisses that dialog at the start of both onNext and onError.
         */
        fun launchWithLoading(activity: BaseActivity, data: ZipVO?) {
            val observer = LoadingLaunchObserver(activity, data)
            LoadingProgressDialog.show2(activity)
            TextrApplication.getInstance().domain.getAccountPhones()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        }

        /**
         * Mirrors LaunchObserver but holds a BaseActivity so it can dismiss the loading dialog it
         * belongs to.
         */
        class LoadingLaunchObserver(
            private val activity: BaseActivity,
            private val data: ZipVO?
        ) : Observer<SelectAccountPhoneVO> {

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(result: SelectAccountPhoneVO) {
                LoadingProgressDialog.dismiss(activity)
                val numberList = result.numberList
                if (numberList.isNullOrEmpty()) {
                    val isOwner =
                        TextrApplication.getInstance().cacheDaoManager.getHandShaking().role == "Owner"
                    val hasManage = result.manageList.isNotEmpty()
                    AlertDialogBuilder(activity)
                        .setTitle(ResourceUtils.loadString(if (hasManage) R.string.no_number_assigned_title else R.string.no_number_title))
                        .setMessage(
                            ResourceUtils.loadString(
                                if (isOwner) if (hasManage) R.string.no_number_owner_manage_message else R.string.no_number_owner_message else R.string.no_number_member_message
                            )
                        )
                        .setIcon(R.mipmap.icon_go_to_web)
                        .setPositiveButtonRes(R.string.button_got_it) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            if (isOwner) {
                                if (hasManage) {
                                    PhoneNumberActivity.openManager()
                                } else {
                                    ChooseNumberActivity.startByAction(false)
                                }
                            }
                        }.show().show()
                } else {
                    // Uses an explicit component instead of the action string; the extras and
                    // flags match launch.
                    val intent = Intent(activity, DialerActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("-REPLY_INFO-", data)
                    bundle.putParcelable("-MY_NUMBER_LIST-", result)
                    intent.putExtras(bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.setPackage(TextrApplication.getInstance().packageName)
                    activity.startActivity(intent)
                }
            }

            override fun onError(e: Throwable) {
                LoadingProgressDialog.dismiss(activity)
                AlertDialogBuilder(activity)
                    .setTitle(ResourceUtils.loadString(R.string.dialog_title_oops))
                    .setMessage(e.message)
                    .setIcon(R.mipmap.icon_dialog_failure)
                    .setPositiveButtonRes(R.string.dialog_button_ok) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .show().show()
            }

            override fun onComplete() {}

        }

    }

    /**
     * Lays out the recent-call list vertically; it is assigned in initViews.
     */
    private lateinit var contactLayoutManager: WrapContentLinearLayoutManager

    private lateinit var callAdapter: OperationAdapter

    private lateinit var keypadAdapter: KeyPadAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_dialer
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun shouldReturnToMain(): Boolean {
        return true
    }

    /**
     * Optional number to prefill: tag2 carries the tel code and tag3 the national number, as
     * fillReplyInfo and onActivityResult use them.
     */
    private var replyInfo: ZipVO? = null
    /**
     * The account's own numbers and manage list from the launch bundle. The caller-ID picker and
     * initViews both index into numberList.
     */
    private lateinit var myPhone: SelectAccountPhoneVO

    /**
     * Starts true and is flipped only by animateKeypad. The dialer key reads it to decide between
     * dialing and reopening the keypad.
     */
    private var keypadVisible = true

    /**
     * Runs for the first bundle and again from onNewIntent. If the phone list is missing, myPhone
     * keeps its earlier value rather than being cleared.
     */
    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        replyInfo = bundle.getParcelable("-REPLY_INFO-")
        val numbers = bundle.getParcelable<SelectAccountPhoneVO>("-MY_NUMBER_LIST-")
        numbers?.let { myPhone = it }
        fillReplyInfo()
    }

    /**
     * Puts the reply number into the field read-only, selects the country matching its tel code,
     * then asks the presenter to reload country info so the code label follows through
     * showCountryInfo. Does nothing when there is no reply info.
     */
    private fun fillReplyInfo() {
        if (replyInfo == null) return
        editText.setTextReadOnly(replyInfo!!.tag3)
        CountryUtils.selectCountryByTelCode(replyInfo!!.tag2)
        presenter?.loadCountryInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun showNumberInfo(selectNumberItem: SelectNumberItem) {
        // Landline caller IDs get a light tag with brand text; every other type gets a filled
        // brand tag with white text.
        if (selectNumberItem.numberType == "Landline") {
            callIdTag.setSolid(ResourceUtils.loadColor(R.color.brand_light_bg))
            callIdTag.setStrokeColor(ResourceUtils.loadColor(R.color.brand_light_stroke))
            callIdTag.setTextColor(ResourceUtils.loadColor(R.color.brand_main))
        } else {
            callIdTag.setSolid(ResourceUtils.loadColor(R.color.brand_main))
            callIdTag.setStrokeColor(ResourceUtils.loadColor(R.color.brand_main))
            callIdTag.setTextColor(ResourceUtils.loadColor(R.color.pure_white))
        }
        callId.text = "(+" + selectNumberItem.telCode + ")" + selectNumberItem.number
        // The tag shows "#" when the name is just tel code plus number, otherwise the name's first
        // letter upper-cased, and "--" when there is no name. For example, telCode "1", number
        // "5551234" and name "15551234" give "#", while name "alice" gives "A".
        if (!StringUtils.isEmpty(selectNumberItem.name)) {
            if (selectNumberItem.name == selectNumberItem.telCode + selectNumberItem.number) {
                callIdTag.text = "#"
            } else {
                callIdTag.text = selectNumberItem.name[0].toString().uppercase();
            }
        } else {
            callIdTag.text = "--"
        }
        // Hands the chosen caller identity to the presenter so later calls use it.
        presenter?.setCallTarget(selectNumberItem.name, selectNumberItem.telCode, selectNumberItem.number)
    }

    /**
     * Builds the contacts shortcut, the recent-call list, the keypad and the initial caller-ID
     * choice.
     */
    override fun initViews() {
        super.initViews()

        statusBar?.text = ResourceUtils.loadString(R.string.title_dialer)
        operationHolder?.visibility = View.VISIBLE
        operationHolder?.setDrawable(R.mipmap.icon_contacts_blue_outline)
        operationHolder?.setDrawablePaddingTop(ResourceUtils.getPixelSize(R.dimen.spacing_tiny))
        operationHolder?.setStateDrawableMode(SuperTextView.DrawableMode.TOP)
        operationHolder?.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.icon_size_medium))
        operationHolder?.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.icon_size_medium))
        operationHolder?.gravity = Gravity.CENTER or Gravity.BOTTOM
        operationHolder?.text = ResourceUtils.loadString(R.string.dialer_operation_contacts)
        operationHolder?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.text_size_caption).toFloat())
        operationHolder?.setTextColor(ResourceUtils.loadColor(R.color.brand_main))

        callAdapter = OperationAdapter(this, object : OperationAdapter.OperationListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemAction(holder: OperationHolder, recentVO: RecentCallVO) {
                // A recent call with no note has no contact to look up, so the menu opens at once
                // offering block. Otherwise the contact is fetched by note to learn whether it is
                // already blocked.
                if (TextUtils.isEmpty(recentVO.note)) {
                    showCallMenu(holder, recentVO, false)
                    return
                }
                val observable = ContactUtils2.getContact(recentVO.note)
                subscribeCompat("getContactInfo", observable, { item ->
                    LogUtils.w(item)
                    // Copies remark and extra from the stored recent call, matched by createdAt,
                    // before redrawing the list.
                    val recentCallVO = TextrApplication.getInstance().recentManager.getRecentCall(recentVO.createdAt)
                    recentVO.remark = recentCallVO.remark
                    recentVO.extra = recentCallVO.extra
                    callAdapter.notifyDataSetChanged()

                    // The contact counts as blocked when any tag is named "Blacklist". That flag
                    // switches the menu between block and unblock texts.
                    var hasBlacklist = false
                    for (tag in item.tags) {
                        if (tag.name == "Blacklist") {
                            hasBlacklist = true
                            break
                        }
                    }
                    showCallMenu(holder, recentVO, hasBlacklist)
                }, { e ->
                    LogUtils.w(e)
                }, true)
            }

            // Fills the field from a picked suggestion. An item starting with "+" goes to
            // analyzeNum, whose result returns through showCallTarget. Otherwise the shown country
            // code is stripped when startWithPLUS is set.
            override fun onConfirm(item: String, isCountryCode: Boolean, startWithPLUS: Boolean) {
                var data = item
                // When the item is not a country code, the label is cleared and reloaded from the
                // saved country.
                if (!isCountryCode) {
                    countryCode.text = ""
                    presenter?.loadCountryInfo()
                }
                if (item.startsWith("+")) {
                    presenter?.analyzeNum(item)
                } else {
                    countryCode.visibility = View.VISIBLE
                    if (startWithPLUS) {
                        // With label "+1", the item "1 5551234" misses "+1" but matches "1",
                        // leaving "5551234". An empty label matches the first branch, so the item
                        // is kept as is, only trimmed.
                        val tel = countryCode.text.toString().replace(" ", "")
                        if (item.startsWith(tel)) {
                            data = item.replaceFirst(tel, "").trim()
                        } else if (item.startsWith(tel.substring(1))) {
                            data = item.replaceFirst(tel.substring(1), "").trim()
                        }
                        editText.setTextReadOnly(data)
                    } else {
                        editText.setTextReadOnly(item)
                    }
                }
                // Picking a suggestion brings the keypad back if it was collapsed.
                if (!keypadVisible) {
                    animateKeypad(show = true)
                }
            }

            // When the suggestion UI closes, the list is refreshed for the current text: all
            // recents if the field is empty, otherwise a search.
            override fun onDismiss() {
                val num = editText.text.toString()
                if (StringUtils.isEmpty(num)) {
                    presenter?.loadAllRecent()
                } else {
                    presenter?.searchRecent(num)
                }
            }
        })
        contactLayoutManager = WrapContentLinearLayoutManager(this)
        contactList.layoutManager = contactLayoutManager
        contactList.setHasFixedSize(true)
        contactList.adapter = callAdapter

        // Wires keypad buttons to the field. onBackspace collapses the keypad, and onClear deletes
        // one character only when the field is non-empty.
        keypadAdapter = KeyPadAdapter(this, object : KeyPadAdapter.KeyPadListener {
            override fun onBackspace() {
                animateKeypad(show = false)
            }

            override fun onKeyClick(i: Int) {
                editText.insertDigit(i)
            }

            override fun onTextInput(text: String) {
                editText.insertSign(text)
                // Typing "+" means the number will carry its own country code, so the separate
                // code label is hidden.
                if (text == "+") {
                    countryCode.visibility = View.GONE
                }
            }

            override fun onClear() {
                val s = editText.text.toString()
                if (StringUtils.isEmpty(s)) return
                editText.deleteBackward()
            }
        }, true)
        // Three columns give the usual phone keypad grid.
        keypad.layoutManager = WrapContentGridLayoutManager(this, 3)
        keypad.setHasFixedSize(true)
        keypad.adapter = keypadAdapter

        // The loops run in order and later matches override earlier ones. The final priority is:
        // the last used number (status 1, not landline), then the first status 1 non-landline,
        // then the first status 2, then the first landline, then the first entry.
        if (!myPhone.numberList.isNullOrEmpty()) {
            val numbers = myPhone.numberList
            LogUtils.w(numbers)
            var item = numbers[0]
            // 优先选中座机
            for (i in numbers.indices) {
                if (numbers[i].numberType == "Landline") {
                    item = numbers[i]
                    break
                }
            }

            for (i in numbers.indices) {
                if (numbers[i].status == 2) {
                    item = numbers[i]
                    break
                }
            }

            // 再选中手机
            for (i in numbers.indices) {
                if (numbers[i].status == 1 && numbers[i].numberType != "Landline") {
                    item = numbers[i]
                    break
                }
            }

            // 优先选择上次选中的
            val number = UserSettingsPrefs.getLastCallerNumber()
            // The saved number wins only if it is still present with status 1 and is not a
            // landline.
            if (StringUtils.isNotEmpty(number)) {
                for (numberItem in numbers) {
                    if (numberItem.number == number && numberItem.status == 1 && numberItem.numberType != "Landline") {
                        item = numberItem
                        break
                    }
                }
            }
            // Applies the chosen number to the caller-ID views and the presenter.
            showNumberInfo(item)
        }
    }

    /**
     * Attaches this activity as the presenter's view before returning it, so view callbacks can
     * arrive right away.
     */
    override fun createPresenter(): CallPresenter {
        val presenter = CallPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    /**
     * Besides the back button, binds every other click target and the field's change listener.
     */
    override fun bindBackButton() {
        super.bindBackButton()
        balance.setOnClickListener { RechargeActivity.start(this) }
        // The same key dials while the keypad is open and only reopens the keypad when it is
        // collapsed.
        dialerKey.setOnClickListener {
            if (keypadVisible) {
                dialNumber(true)
            } else {
                animateKeypad(true)
            }
        }
        operationHolder?.setOnClickListener { SelectRecipientsActivity.start(this, R.string.select_contact_to_call_title, R.string.select_contact_to_call_button) }
        // Each edit refilters recents; entering a country code asks the presenter to analyze the
        // number. Clearing the field restores the code label and reloads the saved country.
        editText.onNumberChangedListener = (object : PhoneEditText.OnNumberChangedListener {
            override fun onNumberChanged(phoneNumber: String) {
                if (StringUtils.isEmpty(phoneNumber)) {
                    presenter?.loadAllRecent()
                } else {
                    presenter?.searchRecent(phoneNumber)
                }
            }

            override fun onCountryCodeEntered(phoneNumber: String) {
                presenter?.analyzeNum(phoneNumber)
            }

            override fun clear() {
                countryCode.visibility = View.VISIBLE
                presenter?.loadCountryInfo()
            }

        })
        // The popup's callback matches the chosen entry to numberList by tel code and number,
        // falling back to the first entry. It remembers that number for the next initViews pick
        // and returns 0.
        callId.setOnClickListener {
            val object_ = GenericSelectPopup(
                this, myPhone, AccountPhonePopupStrategy(),
                object : Callback3<ZipVO> {
                    override fun onCallback(it: ZipVO): Int {
                        var item = myPhone.numberList[0]
                        for (i in 0 until myPhone.numberList.size) {
                            if (myPhone.numberList[i].telCode == it.tag2 && myPhone.numberList[i].number == it.tag3) {
                                item = myPhone.numberList[i]
                                break
                            }
                        }
                        UserSettingsPrefs.setLastCallerNumber(item.number)
                        showNumberInfo(item)
                        return 0
                    }
                })
            CustomPopupWindow.show(object_)
        }
        countryCode.setOnClickListener { SelectCountryActivity.start(this) }
    }

    /**
     * Only owners see the balance, and only then is a balance check requested; its text arrives
     * through showBalanceText.
     */
    override fun setOwner(visible: Boolean) {
        if (visible) {
            presenter?.checkBalance()
            balance.visibility = View.VISIBLE
        } else {
            balance.visibility = View.GONE
        }
    }

    /**
     * An empty field asks the presenter for the closest recent number instead of querying rates.
     * Otherwise rates are queried with the country label stripped of spaces, so "+1 " becomes
     * "+1".
     */
    private fun dialNumber(useV2: Boolean) {
        val d1 = editText.phoneNumber
        if (StringUtils.isEmpty(d1)) {
            presenter?.loadClosestRecent()
        } else {
            presenter?.queryRates(d1, countryCode.text.toString().replace(" ", ""), useV2)
        }
    }

    /**
     * Records the new state first, so the start listener and the dialer key read the target state.
     * The key is restyled as a call button when the keypad shows and as a keypad button when it
     * hides.
     */
    private fun animateKeypad(show: Boolean) {
        keypadVisible = show
        val valueAnimator =
            if (show) {
                dialerKey.setSolid(ResourceUtils.loadColor(R.color.brand_main))
                dialerKey.setDrawable(R.mipmap.icon_phone_2)
                dialerKey.text = ""
                dialerKey.setDrawablePaddingTop(0.0f)
                dialerKey.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.dialer_key_icon_size))
                dialerKey.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.dialer_key_icon_size))
                // Keyframes overshoot to 1.06 before settling, giving a small bounce when opening;
                // closing runs the reverse path to 0.
                ValueAnimator.ofFloat(0.0f, 1.06f, 1.0f)
            } else {
                dialerKey.setSolid(ResourceUtils.loadColor(R.color.pure_white))
                dialerKey.setDrawable(R.mipmap.icon_dialpad)
                dialerKey.text = ResourceUtils.loadString(R.string.dialer_key_keypad)
                dialerKey.setDrawablePaddingTop((-ResourceUtils.dpToPx(4.0f)).toFloat())
                dialerKey.setDrawableWidth(ResourceUtils.getPixelSize(R.dimen.dialer_key_icon_width))
                dialerKey.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.list_header_height))
                ValueAnimator.ofFloat(1.0f, 1.06f, 0.0f)
            }
        // The scale animation lasts 320 ms with a bounce curve.
        valueAnimator.duration = 320
        valueAnimator.interpolator = BounceInterpolator()
        // The pivot sits at the bottom edge, so the keypad scales toward the dialer key rather
        // than its center.
        keypadHolder.pivotY = keypadHolder.measuredHeight.toFloat()

        valueAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            keypadHolder.scaleY = scale
        }
        valueAnimator.addListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
                // Visibility is set once at the start from keypadVisible, so hiding marks the
                // holder GONE as the animation begins.
                if (keypadVisible) {
                    keypadHolder.visibility = View.VISIBLE
                } else {
                    keypadHolder.visibility = View.GONE
                }
            }

        })
        valueAnimator.start()
    }

    /**
     * Anchors a corner menu to the row's window rectangle plus the touch point. The block or
     * unblock item asks for confirmation, then calls saveRecentCall; the delete item removes the
     * record without asking.
     */
    private fun showCallMenu(holder: OperationHolder, recentVO: RecentCallVO, isBlocked: Boolean) {
        val location = intArrayOf(0, 0)
        holder.getLocationInWindow(location)
        val confirmTextRes = if (isBlocked) R.string.unblock_number_confirm else R.string.block_number_confirm
        val cancelTextRes = if (isBlocked) R.string.unblock else R.string.menu_block_number

        CornerMenuDialog(this).setLocation(
            intArrayOf(location[0], location[1], location[0] + holder.measuredWidth, location[1] + holder.measuredHeight, holder.touchX, holder.touchY)
        )
            .addItem(MenuItem(cancelTextRes, {
                AlertDialogBuilder2(this).setMessageRes(confirmTextRes)
                    .setPositiveButtonRes(cancelTextRes, { d: DialogInterface, _: Int ->
                        saveRecentCall(recentVO)
                        d.dismiss()
                    }, false)
                    .setNegativeButtonRes(R.string.cancel, null)
                    .show().show()
            }, false))
            .addItem(MenuItem(R.string.menu_delete_record, {
                removeRecentCall(recentVO)
            }, true))
            .show().show()
    }

    /**
     * Shows the country tel code with a leading "+", e.g. telCode "44" becomes "+44".
     */
    override fun showCountryInfo(result: CountryInfo) {
        countryCode.text = "+${result.telCode}"
    }

    override fun setClosestRecent(result: String) {
        editText.setTextReadOnly(result)
    }

    /**
     * Search results and the full recent list both replace the adapter contents with a mutable
     * copy.
     */
    override fun showSearchResults(result: List<RecentCallVO>) {
        callAdapter.setItems(result.toMutableList())
    }

    override fun showRecents(result: List<RecentCallVO>) {
        callAdapter.setItems(result.toMutableList())
    }

    /**
     * Puts the national part into the field. The code label refreshes from the country that
     * analyzeNum saved.
     */
    override fun showCallTarget(telCode: String, number: String) {
        // analyzeNum has saved the number's country, as a country pick does: show it the same way.
        editText.setTextReadOnly(number)
        presenter?.loadCountryInfo()
    }

    /**
     * Passes the caller tag letter along as the source tag, opens the in-call screen, and clears
     * the field for the next call.
     */
    override fun showQRates(result: QRatesVO, telCode: String, number: String, create: Boolean) {
        result.srcTag = callIdTag.text.toString()
        InCallActivity.launch(result, telCode, number)
        editText.setTextReadOnly("")
    }

    /**
     * Coming back from background records the active time, posts a refresh event and clears
     * missed-call notifications.
     */
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        UserSettingsPrefs.setLastActiveTime(System.currentTimeMillis())
        EventBus.getDefault().post(RefreshEvent2(0))
        NotificationHelper.cancelMissedCallNotifications()
    }

    override fun showBalanceText(result: SpannableString) {
        balance.text = result
    }

    /**
     * Removes the row from the adapter only; stored history is untouched.
     */
    fun updateRecentCall(r: RecentCallVO) {
        callAdapter.removeItem(r)
    }

    /**
     * A recent call without a note is turned into a new contact. Its address must hold a space
     * between code and number: "(+1) 5551234" gives telCode "1" and number "15551234", labelled as
     * blocked. With a note, the contact is loaded first and handled in showContactInfo.
     */
    fun saveRecentCall(it: RecentCallVO) {
        LogUtils.w(it)
        if (StringUtils.isEmpty(it.note)) {
            val numberInfo = it.address.split(" ")
            val telCode = numberInfo[0].replace("(", "").replace("+", "").replace(")", "")
            val numberStr = telCode + numberInfo[1]
            val list = ArrayList<NumberVO>()
            val item = NumberVO()
            item.telCode = telCode
            item.number = numberStr
            item.label = ResourceUtils.loadString(R.string.label_blocked_number)
            list.add(item)
            ContactUtils2.blockContact(this, "", numberStr, "", "", list, ArrayList(), ArrayList(), "", "", object : ContactUtils2.ContactCallback {
                override fun onSuccess(it: IdVO) {
                    LogUtils.w(it)
                    // Reloads recents so the changed state appears in the list.
                    presenter?.loadAllRecent()
                }

                override fun onError(it: Throwable) {
                    LogUtils.w(it)
                }
            })
        } else {
            presenter?.loadContactInfo(it.note)
        }
    }

    /**
     * Removes the row locally first so the list updates at once, then asks the presenter to delete
     * the stored history.
     */
    fun removeRecentCall(it: RecentCallVO) {
        updateRecentCall(it)
        presenter?.deleteRecentHistory(it)
    }

    /**
     * Re-submits the loaded contact's id, fields, numbers and tags to ContactUtils2.blockContact,
     * then reloads recents on success.
     */
    override fun showContactInfo(it: ContactItem) {
        ContactUtils2.blockContact(this, it._id, it.name, it.company, it.email, it.numberList, it.numberList, it.tags.toMutableList(), "", "", object : ContactUtils2.ContactCallback {
            override fun onSuccess(it: IdVO) {
                LogUtils.w(it)
                presenter?.loadAllRecent()
            }

            override fun onError(it: Throwable) {
                LogUtils.w(it)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 251 with data carries a picked contact under "MyResult".
        if (resultCode == 251 && data != null) {
            val result = data.extras?.getParcelable<ContactItem>("MyResult")
            result?.let {
                // A single-number contact uses that number. Otherwise the first selected one is
                // used, and if none is selected nothing changes.
                val number = if (it.numberList.size != 1) {
                    var tmp: NumberVO? = null
                    for (c in it.numberList) {
                        if (c.isSelected) {
                            tmp = c
                            break
                        }
                    }
                    tmp
                } else {
                    it.numberList[0]
                }
                number?.let {
                    val dialCode = number.telCode
                    // Stored numbers include the tel code as a prefix. telCode "1" with number
                    // "15551234" leaves "5551234", which then flows through fillReplyInfo like a
                    // reply.
                    val phoneNumber = number.number.substring(number.telCode.length)
                    replyInfo = ZipVO("", dialCode, phoneNumber)
                    fillReplyInfo()
                }
            }
        }
    }

    /**
     * Records the active time before leaving.
     */
    override fun onBackPressed() {
        UserSettingsPrefs.setLastActiveTime(System.currentTimeMillis())
        super.onBackPressed()
    }

    /**
     * A SINGLE_TOP relaunch re-reads the new bundle. Because this screen requires a bundle, an
     * intent without extras throws IllegalStateException.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (requiresBundle()) {
            val bundle = intent?.extras
            if (null != bundle) {
                onBundleReceived(bundle)
                return
            }
            throw IllegalStateException("请 保证 bundle 不为空")
        }
    }

    /**
     * Each resume reloads recents, rechecks owner status (which drives setOwner) and refreshes the
     * country code label.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadAllRecent()
        presenter?.checkIfOwner()
        presenter?.loadCountryInfo()
    }

}
