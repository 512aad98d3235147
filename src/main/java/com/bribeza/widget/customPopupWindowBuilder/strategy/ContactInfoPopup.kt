/*
 * Shows a contact's details in a popup and runs the contact actions offered there: text, call,
 * edit, block or unblock, and delete. Building the popup starts a tag-list request, and
 * toggleBlock will not act until that request has succeeded once. setupContent fills the views,
 * saves the contact through ContactUtils2 and posts reload events, wires every button, and then
 * checks whether Delete may be shown. Most actions open another popup or an activity and dismiss
 * this popup once that choice is made. The More card is shared state: the More button toggles it,
 * and block, edit, delete and background touches hide it.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import app.log.Logger
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import adapter.TagListAdapter
import adapters.Callback3
import adapters.GridDividerDecoration
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.google.gson.Gson
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.IdVO
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.ShareContactVO
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.bean.VerificationVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.PhoneNumberActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.FlowLayoutManager
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyNoSpaceTextView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MyTextView
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import app.event.ContactDeleteEvent
import app.event.ContactReloadEvent
import app.event.RefreshEvent
import org.greenrobot.eventbus.EventBus

/**
 * allowSend gates the Text button: when it is false, tapping Text only dismisses the popup.
 */
class ContactInfoPopup(
    activity: BaseActivity,
    val contact: ContactItem,
    private val allowSend: Boolean,
) : PopupBuilder(activity) {

    private var tags: List<TagVO> = mutableListOf()

    /**
     * Set to true after the first successful tag-list load and never set back to false;
     * toggleBlock refuses to act until then.
     */
    private var tagsLoaded = false

    init {
        // The request starts at construction, so it may finish before or after setupContent runs;
        // its callbacks touch only fields and the progress dialog, never views.
        loadTagList()
    }

    private fun loadTagList() {
        // Both callbacks dismiss the loading dialog, which also closes the one toggleBlock shows
        // when it triggers a reload.
        activity.subscribeCompat(
            "getTagList",
            TextrApplication.app.domain.getTagList(),
            onNext = { onTagListLoaded(it) },
            onError = { onTagListError(it) },
            true
        )
    }

    private fun onTagListLoaded(data: TagListVO) {
        LoadingProgressDialog.dismiss(activity)
        tags = data.list
        tagsLoaded = true
        tags.find { it.name == "Blacklist" } ?: return
    }

    private fun onTagListError(e: Throwable) {
        Logger.logError(e)
        LoadingProgressDialog.dismiss(activity)
        // tagsLoaded stays false here, so the next block tap requests the list again.
        activity.handleRequestError(e)
    }

    /**
     * The role is read once, when the Observable is built; flatMap then either returns a ready
     * answer or calls the server.
     */
    private fun loadShareContact() {
        // Owners may always delete contacts; other roles ask the server
        activity.subscribeCompat(
            "getShareContactInPopup",
            Observable
                .just(TextrApplication.app.cacheDaoManager.handShaking.role == "Owner")
                .flatMap { fetchShareContact(it) },
            onNext = { applyShareContact(it) },
            onError = { onShareContactError(it)  },
            true
        )
    }

    /**
     * For example, role "Owner" yields ShareContactVO(shareContact = 1) with no network request;
     * any other role gets whatever the server returns.
     */
    private fun fetchShareContact(isOwner: Boolean): ObservableSource<ShareContactVO> {
        if (isOwner) {
            return Observable.just(ShareContactVO(shareContact = 1))
        }
        return TextrApplication.app.domain.getShareContacts()
    }

    /**
     * Only the value 1 shows Delete and wires its click; any other value hides it.
     */
    private fun applyShareContact(vo: ShareContactVO) {
        if (vo.shareContact == 1) {
            contentView.findViewById<MyTextView>(R.id.delete).visibility = View.VISIBLE
            contentView.findViewById<MyTextView>(R.id.delete).setOnClickListener { onDeleteClick(it) }
        } else {
            contentView.findViewById<MyTextView>(R.id.delete).visibility = View.GONE
        }
    }

    /**
     * Only the OK button continues to the delete request; Cancel just closes the dialog.
     */
    private fun onDeleteClick(v: View) {
        AlertDialogBuilder(activity)
            .setLayout(R.layout.dialog_common_popup)
            .setTitle(ResourceUtils.loadString(R.string.are_you_sure_to_delete))
            .setPositiveButtonRes(
                R.string.ok,
                { dialog, which -> onDeleteConfirmed(dialog, which) },
                true
            )
            .setNegativeButtonRes(R.string.cancel)
            .show().show()
    }

    /**
     * The confirmation dialog closes first, then a progress dialog stays up while the contact is
     * sent to uploadContacts as a one-element list.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        LoadingProgressDialog.show2(activity)
        activity.subscribeCompat(
            "deleteContactInContactInfoPopupWindow",
            TextrApplication.app.domain.uploadContacts(mutableListOf(contact)),
            onNext = {
                onDeleteSuccess(it)
            },
            onError = {
                onDeleteError(it)
            },
            true
        )
    }

    /**
     * Other screens learn of the deletion through ContactDeleteEvent with the contact's _id; the
     * popup is then dismissed and the More card hidden.
     */
    private fun onDeleteSuccess(data: VerificationVO?) {
        LoadingProgressDialog.dismiss(activity)
        EventBus.getDefault().post(ContactDeleteEvent(contact._id))
        popupWindow?.dismiss()
        contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
    }

    /**
     * The popup stays open on failure, so the user can try again.
     */
    private fun onDeleteError(e: Throwable) {
        activity.handleRequestError(e)
        LoadingProgressDialog.dismiss(activity)
    }

    /**
     * The failure is only logged, so Delete keeps the visibility the layout gave it.
     */
    private fun onShareContactError(e: Throwable) {
        Logger.logError(e)
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_contact_info
    }

    /**
     * The avatar background takes the color of the first tag; for example, tags[0].color "#FF0000"
     * gives red. No tags gives black_grey, and a color string that Color.parseColor rejects falls
     * back to dark_grey. Called again after a block change because the tags may differ.
     */
    private fun updateAvatarColor() {
        contentView.findViewById<SuperTextView>(R.id.avatarBg).solid = try {
            if (contact.tags.isEmpty()) {
                ResourceUtils.loadColor(R.color.black_grey)
            } else {
                Color.parseColor(contact.tags[0].color)
            }
        } catch (e: Exception) {
            ResourceUtils.loadColor(R.color.dark_grey)
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun setupContent() {
        LogUtils.w(contact)
        contentView.findViewById<TextView>(R.id.name).text = contact.name
        if (!FormatUtils.isEmpty(contact.name)) {
            // The avatar shows the first character of the name; an empty name gets "#", though
            // updateAvatarColor further down still sets the final background.
            contentView.findViewById<MyNoSpaceTextView>(R.id.avatar).text = contact.name[0].toString()
        } else {
            contentView.findViewById<MyNoSpaceTextView>(R.id.avatar).text = "#"
            contentView.findViewById<SuperTextView>(R.id.avatarBg).solid = ResourceUtils.loadColor(R.color.black_grey)
        }
        // Saves the contact each time the content is set up; on success the reload and refresh
        // events let other lists pick up the change.
        activity.subscribeDefault(
            "updateMessageRecentRecordByContact",
            ContactUtils2.createSaveObservable(contact),
            onNext = { onRecentUpdated(it) },
            onError = { onRecentUpdateError(it) }
        )
        val phoneList = contentView.findViewById<LinearLayout>(R.id.phoneList)
        contentView.findViewById<TextView>(R.id.email).text = contact.email
        contentView.findViewById<TextView>(R.id.company).text = contact.company
        contentView.findViewById<TextView>(R.id.role).text = contact.role
        // Clearing first keeps rows from piling up if setupContent runs more than once.
        phoneList.removeAllViews()
        for (it in contact.numberList) {
            // Entries with an empty number get no row.
            if (TextUtils.isEmpty(it.number)) {
                continue
            }
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_number, null)
            phoneList.addView(itemView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            itemView.findViewById<TextView>(R.id.label).text = it.label
            // A number that starts with its country code has the code stripped: telCode "1" and
            // number "15551234567" show "(+1)5551234567", the same as number "5551234567".
            itemView.findViewById<TextView>(R.id.phone).text =
                "(+" + it.telCode + ")" +
                        if (it.number.startsWith(it.telCode)) {
                            it.number.substring(startIndex = it.telCode.length)
                        } else {
                            it.number
                        }
            itemView.setOnClickListener { onNumberClick(it) }
        }
        contentView.findViewById<MyTextView>(R.id.text).setOnClickListener {
            onSendMessageClick(it)
        }
        contentView.findViewById<MyTextView>(R.id.call).setOnClickListener {
            onCallClick(it)
        }
        contentView.findViewById<MyTextView>(R.id.edit).setOnClickListener {
            onEditClick(it)
        }
        // The label doubles as block state: it reads Unblock if any tag is named "Blacklist", and
        // onBlockClick compares this text to choose its path.
        contentView.findViewById<MyTextView>(R.id.block).text = ResourceUtils.loadString(R.string.block)
        for (tag in contact.tags) {
            if (tag.name == "Blacklist") {
                contentView.findViewById<MyTextView>(R.id.block).text = ResourceUtils.loadString(R.string.unblock)
                break
            }
        }
        contentView.findViewById<MyTextView>(R.id.block).setOnClickListener { onBlockClick(it) }
        // An ACTION_UP on the background collapses the More card; returning true consumes every
        // touch event on rlBg.
        contentView.findViewById<RelativeLayout>(R.id.rlBg).setOnTouchListener { v, event -> onRootTouch(v, event) }
        contentView.findViewById<MyTextView>(R.id.more).setOnClickListener { onMoreClick(it) }
        contentView.findViewById<MyRecyclerView>(R.id.tags).apply {
            // The flow layout reports its content height, and TagHeightCallback resizes the list
            // to fit it.
            layoutManager = FlowLayoutManager(TagHeightCallback(this))
            addItemDecoration(GridDividerDecoration(ResourceUtils.getPixelSize(R.dimen.common_space)))
            updateAvatarColor()
            // The adapter gets contact.tags, and toggleBlock refreshes it with
            // notifyDataSetChanged after a block change.
            adapter = TagListAdapter(activity, contact.tags, false)
        }
        // The share-contact check runs last, once the Delete view is in place.
        loadShareContact()
    }

    /**
     * Casting to LinearLayout.LayoutParams requires the tags view to sit in a LinearLayout,
     * otherwise a ClassCastException is thrown. Reassigning layoutParams requests a new layout at
     * the reported height.
     */
    class TagHeightCallback(private val view: MyRecyclerView) : FlowLayoutManager.OnContentHeightChangeListener {
        override fun onContentHeightChanged(height: Int) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            params.height = height
            view.layoutParams = params
        }
    }

    /**
     * The More button toggles the card between VISIBLE and GONE.
     */
    private fun onMoreClick(v: View) {
        if (contentView.findViewById<CardView>(R.id.cardView).visibility == View.VISIBLE) {
            contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
        } else {
            contentView.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        }
    }

    private fun onRootTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (contentView.findViewById<CardView>(R.id.cardView).visibility == View.VISIBLE) {
                contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
            }
        }
        return true
    }

    /**
     * Posts ContactReloadEvent and then RefreshEvent once the save from setupContent succeeds.
     */
    private fun onRecentUpdated(it: Any?) {
        LogUtils.d("Success")
        EventBus.getDefault().post(ContactReloadEvent())
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Save failures are only logged at debug level; the popup is unaffected.
     */
    private fun onRecentUpdateError(it: Throwable) {
        LogUtils.d("Throwable")
    }

    private fun onNumberClick(v: View) {
    }

    /**
     * Blocking first asks through a GenericSelectPopup built with NoneOptionBuilder, and its ZipVO
     * is ignored. Unblocking toggles at once.
     */
    private fun onBlockClick(v: View) {
        contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
        if (contentView.findViewById<MyTextView>(R.id.block).text == ResourceUtils.loadString(R.string.block)) {
            CustomPopupWindow.show(
                GenericSelectPopup(
                    activity,
                    Any(),
                    NoneOptionBuilder(),
                    object : Callback3<ZipVO> {
                        override fun onCallback(it: ZipVO): Int {
                            toggleBlock()
                            return 0
                        }
                    }
                )
            )
        } else {
            toggleBlock()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleBlock() {
        if (!tagsLoaded) {
            LoadingProgressDialog.show2(activity)
            loadTagList()
            return
        }
        // Without the Blacklist tag the toggle does nothing.
        val selected = TagUtils.getBlacklistTag() ?: return
        // This is captured before the save. True means the contact lacked the Blacklist tag, so on
        // success the label switches to Unblock.
        val b = !contact.tags.contains(selected)
        // Every field is passed unchanged, with numberList as both the new and the old list, so
        // any tag change is left to blockContact.
        ContactUtils2.blockContact(
            mActivity = activity,
            id = contact._id,
            name = contact.name,
            company = contact.company,
            email = contact.email,
            numberList = contact.numberList,
            oldNumberList = contact.numberList,
            tags = contact.tags,
            notes = contact.notes,
            role = contact.role,
            onListener = object : ContactUtils2.ContactCallback {
                // On success the tag chips are redrawn, the label is set from b, and the avatar is
                // recolored because the first tag may have changed.
                override fun onSuccess(it: IdVO) {
                    LogUtils.w(it)
                    contentView.findViewById<MyRecyclerView>(R.id.tags).adapter?.notifyDataSetChanged()
                    if (b) {
                        contentView.findViewById<MyTextView>(R.id.block).text = ResourceUtils.loadString(R.string.unblock)
                    } else {
                        contentView.findViewById<MyTextView>(R.id.block).text = ResourceUtils.loadString(R.string.block)
                    }
                    updateAvatarColor()
                }

                // Errors are only logged; the label and chips keep their previous state.
                override fun onError(it: Throwable) {
                    LogUtils.w(it)
                }

            }
        )
    }

    /**
     * Opens the edit popup for the same contact; this popup is dismissed only when the edit
     * reports a non-empty result.
     */
    private fun onEditClick(v: View) {
        contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
        CustomPopupWindow.show(
            ContactEditPopup(
                activity,
                object : ContactEditPopup.LabelSelectListener {
                    override fun onLabelSelected(result: String) {
                        if (FormatUtils.isEmpty(result)) {
                            return
                        }
                        popupWindow?.dismiss()
                    }
                },
                contact,
            )
        )
    }

    /**
     * With no numbers nothing happens. With one number the dialer opens directly, its country code
     * stripped as in the rows: telCode "44", number "447700900123" gives tag2 "44" and tag3
     * "7700900123". With more numbers a picker appears and its ZipVO goes straight to the dialer.
     */
    private fun onCallClick(v: View) {
        if (contact.numberList.size == 0) {
            return
        }
        if (contact.numberList.size == 1) {
            val vo = contact.numberList[0]
            val number = if (vo.number.startsWith(vo.telCode)) {
                vo.number.substring(vo.telCode.length)
            } else {
                vo.number
            }
            DialerActivity.launch(activity, ZipVO(
                tag1 = contact.name,
                tag2 = vo.telCode,
                tag3 = number,
            ))
            return
        }
        CustomPopupWindow.show(
            GenericSelectPopup(
                activity,
                contact,
                ContactNumberBinder(),
                object : Callback3<ZipVO> {
                    override fun onCallback(it: ZipVO): Int {
                        popupWindow?.dismiss()
                        DialerActivity.launch(activity, it)
                        return 0
                    }
                }
            )
        )
    }

    /**
     * With a single number, the account's own phones are fetched to choose a sender. With several,
     * a picker chooses which contact number to text.
     */
    private fun onSendMessageClick(view: View) {
        if (!allowSend) {
            popupWindow?.dismiss()
            return
        }
        if (contact.numberList.size == 0) {
            return
        }
        if (contact.numberList.size == 1) {
            activity.subscribeCompat(
                "getNumberListByAccountAtSendMessageActivity",
                TextrApplication.app.domain.getAccountPhones(),
                onNext = { onAccountPhoneLoaded(it) },
                onError = { onAccountPhoneError(it) },
                true
            )
        } else {
            CustomPopupWindow.show(
                GenericSelectPopup(
                    activity,
                    contact,
                    ContactNumberListStrategy(),
                    object : Callback3<ZipVO> {
                        override fun onCallback(it: ZipVO): Int {
                            // The contact is copied through a JSON round trip, so setting
                            // isSelected does not change the contact this popup shows.
                            val item = Gson().fromJson(FormatUtils.toJson(contact), ContactItem::class.java)
                            popupWindow?.dismiss()
                            for (vo in item.numberList) {
                                // The stored number is matched as telCode plus local number: tag2
                                // "1" and tag3 "5551234567" match "15551234567". Only the first
                                // match is marked.
                                if (vo.number == it.tag2 + it.tag3) {
                                    vo.isSelected = true
                                    break
                                }
                            }
                            SendMessageActivity.start(
                                activity,
                                item,
                            )
                            return 0
                        }
                    })
                )
        }
    }

    /**
     * The sender index is chosen in steps, and each later step overrides the earlier one: the
     * first phone with status 1, then the phone saved in preferences. For example, with phones [A
     * status 0, B status 1, C] and C saved, index 2 wins. An existing SMS thread opens the chat
     * room; otherwise SendMessageActivity gets the contact and the phone list.
     */
    private fun onAccountPhoneLoaded(data: SelectAccountPhoneVO) {
        LoadingProgressDialog.dismiss(activity)
        if (data.numberList.isNotEmpty()) {
            for (i in data.numberList.indices) {
                if (data.numberList[i].status == 1) {
                    data.selectIndex = i
                    break
                }
            }
            var numberNumber = UserSettingsPrefs.getSelectedSelectNumber()
            if (FormatUtils.isNotEmpty(numberNumber)) {
                for (i in data.numberList.indices) {
                    if (data.numberList[i].number == numberNumber) {
                        data.selectIndex = i
                        break
                    }
                }
            }
            val numberItem = data.numberList[data.selectIndex]
            LogUtils.w(numberItem)
            LogUtils.w(contact)
            val smsVO = TextrApplication.app.messageDaoManager.findLatestSms(
                contact.numberList[0].number, numberItem.telCode + numberItem.number
            )
            LogUtils.w(smsVO)
            if (smsVO != null) {
                ChatRoomActivity.start(activity, smsVO)
                return
            }
            val intent = Intent(activity, SendMessageActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("-REPLY_INFO-", contact)
            bundle.putParcelable("-MY_NUMBER_LIST-", data)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        } else {
            // With no account phones, owners see text depending on whether manageList has entries,
            // and Got it leads them to PhoneNumberActivity or to ChooseNumberActivity. Other roles
            // see single_phone_4, and the button only closes the dialog.
            val tollFree = data.manageList.isNotEmpty()
            AlertDialogBuilder(activity)
                .setTitle(ResourceUtils.loadString(R.string.single_phone_1))
                .setMessage(
                    if (TagUtils.isOwner()) {
                        ResourceUtils.loadString(
                            if (tollFree) {
                                R.string.single_phone_3
                            } else {
                                R.string.single_phone_2
                            }
                        )
                    } else {
                        ResourceUtils.loadString(R.string.single_phone_4)
                    }
                )
                .setLayout(R.layout.dialog_common_select_10)
                .setPositiveButtonRes(R.string.got_it, { dialog, _ ->
                    dialog.dismiss()
                    if (TagUtils.isOwner()) {
                        if (tollFree) {
                            PhoneNumberActivity.open(activity)
                        } else {
                            ChooseNumberActivity.start(activity, false)
                        }
                    }
                })
                .show()
                .show()
        }
    }

    /**
     * Closes the progress dialog and lets the activity handle the request error.
     */
    private fun onAccountPhoneError(e: Throwable) {
        LoadingProgressDialog.dismiss(activity)
        activity.handleRequestError(e)
    }
}
