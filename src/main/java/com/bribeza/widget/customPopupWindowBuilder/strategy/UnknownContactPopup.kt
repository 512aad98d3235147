/*
 * Popup for a phone number that has no saved contact, given as a country code mTelCode and a local
 * number mPhone. It offers add to an existing contact, create a new contact, call, text, and block
 * from a "more" menu card. Create and block both report the resulting contact id to mListener and
 * close this popup. Every NumberVO built here stores number as the code and the local number
 * joined with no separator. The add button shows for owners, and for other users only when the
 * server's share-contact setting allows it.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import adapters.Callback3
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.IdVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.ZipVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.SelectContactUpdateActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.utils.ContactUtils2
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.TagUtils
import com.bribeza.widget.MyTextView
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder
import app.log.Logger

class UnknownContactPopup(
    activity: BaseActivity,
    private val mTelCode: String,
    private val mPhone: String,
    private val mListener: ContactEditPopup.LabelSelectListener
) : PopupBuilder(activity) {

    /**
     * Saves the number as a new contact through blockContact, with one mobile entry and the full
     * number as its display name. For example, code "1" and number "5550100" give "15550100". On
     * success the new id goes to mListener and the popup closes. On error the failure is only
     * logged and the popup stays open.
     */
    private fun createContact() {
        val list = ArrayList<NumberVO>()
        val numberVO = NumberVO()
        numberVO.telCode = mTelCode
        numberVO.number = mTelCode + mPhone
        numberVO.label = ResourceUtils.loadString(R.string.mobile)
        list.add(numberVO)
        ContactUtils2.blockContact(activity, "", mTelCode + mPhone, "", "", list,
            arrayListOf(), arrayListOf(), "", "", object : ContactUtils2.ContactCallback {
                override fun onSuccess(it: IdVO) {
                    LogUtils.w(it)
                    mListener.onLabelSelected(it.id)
                    popupWindow?.dismiss()
                }

                override fun onError(it: Throwable) {
                    LogUtils.w(it)
                }
            })
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun setupContent() {
        // With code "1" and number "5550100", the title shows "(+1)5550100".
        contentView.findViewById<TextView>(R.id.name).text = "(+$mTelCode)$mPhone"
        contentView.findViewById<TextView>(R.id.telCode).text = "+$mTelCode"
        contentView.findViewById<TextView>(R.id.phone).text = mPhone
        // The popup closes right away and does not wait for the result of the opened activity.
        contentView.findViewById<MyTextView>(R.id.add).setOnClickListener {
            SelectContactUpdateActivity.start(activity, mTelCode, mPhone)
            popupWindow?.dismiss()
        }
        // This popup stays open under ContactEditPopup and closes only when that editor returns a
        // non-empty id.
        contentView.findViewById<MyTextView>(R.id.create).setOnClickListener {
            val contactItem = ContactItem()
            val numberVO = NumberVO()
            numberVO.label = ResourceUtils.loadString(R.string.mobile)
            numberVO.telCode = mTelCode
            numberVO.number = mTelCode + mPhone
            contactItem.numberList.add(numberVO)
            CustomPopupWindow.show(
                ContactEditPopup(activity, object : ContactEditPopup.LabelSelectListener {
                override fun onLabelSelected(result: String) {
                    if (!FormatUtils.isEmpty(result)) {
                        mListener.onLabelSelected(result)
                        popupWindow?.dismiss()
                    }
                }
            }, contactItem))
        }
        // The dialer receives the code in tag2 and the local number in tag3.
        contentView.findViewById<MyTextView>(R.id.call).setOnClickListener {
            val zipVO = ZipVO()
            zipVO.tag2 = mTelCode
            zipVO.tag3 = mPhone
            DialerActivity.launch(activity, zipVO)
            popupWindow?.dismiss()
        }
        contentView.findViewById<MyTextView>(R.id.text).setOnClickListener {
            // Unlike the create path, this NumberVO gets no label.
            val contactItem = ContactItem()
            val numberVO = NumberVO()
            numberVO.telCode = mTelCode
            numberVO.number = mTelCode + mPhone
            contactItem.numberList.add(numberVO)
            SendMessageActivity.start(activity, contactItem)
            popupWindow?.dismiss()
        }
        // A finger lifted on the background hides the open menu card. Returning true consumes
        // every touch, including ACTION_DOWN, so this listener gets the whole gesture and the
        // touch is not passed on.
        contentView.findViewById<RelativeLayout>(R.id.rlBg).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> {
                    if (contentView.findViewById<CardView>(R.id.cardView).visibility == View.VISIBLE) {
                        contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
                    }
                }
            }
            true
        }
        // Each tap toggles the menu card between VISIBLE and GONE.
        contentView.findViewById<MyTextView>(R.id.more).setOnClickListener {
            if (contentView.findViewById<CardView>(R.id.cardView).visibility == View.VISIBLE) {
                contentView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
            } else {
                contentView.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE

            }
        }
        contentView.findViewById<MyTextView>(R.id.block).text =
            ResourceUtils.loadString(R.string.block)
        contentView.findViewById<MyTextView>(R.id.block).setOnClickListener {
            val callback = object : Callback3<ZipVO> {
                // Runs once the user confirms in the selection popup. The ZipVO argument is not
                // used, and the fixed return value is 0.
                override fun onCallback(it: ZipVO): Int {
                    // The tag list has to be loaded before the contact can be saved
                    if (TagUtils.getBlacklistTag() != null) {
                        createContact()
                    } else {
                        // If no blacklist tag is cached yet, createContact runs only after
                        // fetchTagList has loaded the tags.
                        TagUtils.fetchTagList(activity) {
                            createContact()
                        }
                    }
                    return 0
                }
            }
            CustomPopupWindow.show(GenericSelectPopup(activity, Any(), NoneOptionBuilder(), callback))
        }
        // Owners always see the add button. For others it starts INVISIBLE, keeping its space,
        // until loadShareContactState answers.
        if (TagUtils.isOwner()) {
            contentView.findViewById<MyTextView>(R.id.add).visibility = View.VISIBLE
        } else {
            contentView.findViewById<MyTextView>(R.id.add).visibility = View.INVISIBLE
            loadShareContactState()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_unknow_contact_layout
    }

    /**
     * Fetches the share-contact setting asynchronously, so the add button's visibility may change
     * after the popup is already shown. Only shareContact == 1 shows it. Any other value, or a
     * failed request, keeps it INVISIBLE.
     */
    private fun loadShareContactState() {
        activity.subscribeCompat(
            "getShareContactInPopup", TextrApplication.getInstance().domain.getShareContacts(),
            {
                if (it.shareContact == 1) {
                    contentView.findViewById<MyTextView>(R.id.add).visibility = View.VISIBLE
                } else {
                    contentView.findViewById<MyTextView>(R.id.add).visibility = View.INVISIBLE
                }
            },
            {
                Logger.d(it)
                contentView.findViewById<MyTextView>(R.id.add).visibility = View.INVISIBLE
            },
            spec = true
        )
    }
}
