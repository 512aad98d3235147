/*
 * Shows a contact list for attaching a known phone number, given as a country telCode plus a
 * phone, to one of the listed contacts. Choosing a contact opens ContactEditPopup on a copy of
 * that contact with the number appended. Choosing a tag opens CustomerTagActivity with the same
 * number. Either path ends by returning result code 268 with a HasUpdateSuccess_ID extra. The
 * popup sets it directly; the tag path relays it from onActivityResult.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.ui.fragment.ContactListFragment2
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup
import adapters.Callback3
import dialogs.CustomPopupWindow

class SelectContactUpdateActivity : BaseActivity() {

    /**
     * Both are set in onBundleReceived. A missing key becomes "" rather than leaving them
     * uninitialised.
     */
    private lateinit var mTelCode: String
    private lateinit var mPhone: String

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_contact2
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        mTelCode = bundle.getString(TEL_CODE, "")
        mPhone = bundle.getString(PHONE, "")
    }

    override fun initViews() {
        super.initViews()

        getStatusBar()?.text = ResourceUtils.loadString(R.string.titleChooseContact)
        val contactFragment = ContactListFragment2()
        contactFragment.setDataSource(object : ContactListFragment2.ContactDataSource {
            override fun onNumberSelect(it: ContactItem, i: Int): Int {
                val gson = Gson()
                // The contact is copied through JSON, so appending a number changes only the copy
                // given to the popup.
                val contactItemTemp: ContactItem =
                    gson.fromJson(StringUtils.toJson(it), ContactItem::class.java)
                // The number is appended only when telCode and phone together are non-empty. For
                // example, telCode "44" and phone "7000" give telCode "44" and number "447000".
                if (!StringUtils.isEmpty("$mTelCode$mPhone")) {
                    val phoneVO = NumberVO()
                    phoneVO.apply {
                        label = ResourceUtils.loadString(R.string.mobile)
                        this.telCode = this@SelectContactUpdateActivity.mTelCode
                        number = "${this@SelectContactUpdateActivity.mTelCode}${this@SelectContactUpdateActivity.mPhone}"
                    }
                    contactItemTemp.numberList.add(phoneVO)
                }
                CustomPopupWindow.show(
                    ContactEditPopup(this@SelectContactUpdateActivity,
                        object : ContactEditPopup.LabelSelectListener {
                            // Only a non-empty result closes the screen. It is returned under
                            // HasUpdateSuccess_ID with code 268.
                            override fun onLabelSelected(result: String) {
                                if (!StringUtils.isEmpty(result)) {
                                    Intent().apply {
                                        putExtras(Bundle().apply {
                                            putString(HasUpdateSuccess_ID, result)
                                        })
                                        this@SelectContactUpdateActivity.setResult(268, this)
                                        this@SelectContactUpdateActivity.onBackPressed()
                                    }
                                }
                            }
                        }, contactItemTemp)
                )
                // The list does not use this return value to change any selection here.
                return 0
            }

            override fun getTags(): Callback3<TagVO> {
                return object : Callback3<TagVO> {
                    override fun onCallback(it: TagVO): Int {
                        // Tapping a tag hands the same telCode and phone to the tag screen. Its
                        // reply comes back through onActivityResult.
                        CustomerTagActivity.startWithPhone(
                            this@SelectContactUpdateActivity, it, mTelCode, mPhone
                        )
                        return 0
                    }
                }
            }

            override fun getSelectedCount(): Int {
                // A fixed value for this screen.
                return 2
            }
        })
        supportFragmentManager.beginTransaction().replace(R.id.frame, contactFragment).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Relays the tag screen's reply. Only request 254 with result 252 and a non-empty
        // HasUpdateSuccess_ID is forwarded, with all its extras, under code 268.
        if (requestCode == 254 &&
            resultCode == 252 && data != null
        ) {
            val result = data.extras?.getString(HasUpdateSuccess_ID, "") ?: ""
            if (!StringUtils.isEmpty(result)) {
                Intent().run {
                    this.putExtras(data.extras!!)
                    setResult(268, this)
                    onBackPressed()
                }
            }
        }
    }

    companion object {
        private const val TEL_CODE = "_TEL_CODE_"
        private const val PHONE = "_PHONE_"
        private const val HasUpdateSuccess_ID = "HasUpdateSuccess_ID"
        /**
         * Both values are stored as given. An empty pair means the contact popup gets no extra
         * number.
         */
        fun start(activity: BaseActivity, telCode: String, phone: String) {
            val intent = Intent(activity, SelectContactUpdateActivity::class.java)
            val bundle = Bundle()
            bundle.putString(TEL_CODE, telCode)
            bundle.putString(PHONE, phone)
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }
}
