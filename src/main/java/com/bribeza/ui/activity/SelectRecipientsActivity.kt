package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyTextView

/**
 * Picks the number to call or text. The entered tel code and number come back under result code
 * 251 as "MyResult", a contact holding that one number (stored with the tel code as a prefix).
 */
class SelectRecipientsActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: BaseActivity, titleRes: Int, buttonRes: Int) {
            startWithFromPhone(activity, arrayListOf(), titleRes, buttonRes, "")
        }

        /**
         * telCodes are the codes the sending number may reach; the first one is offered. fromPhone
         * is the sending number, shown above the input.
         */
        @JvmStatic
        fun startWithFromPhone(activity: BaseActivity, telCodes: ArrayList<String>, titleRes: Int, buttonRes: Int, fromPhone: String) {
            val intent = Intent(activity, SelectRecipientsActivity::class.java)
            intent.putExtras(Bundle().apply {
                putStringArrayList("-TEL_CODES-", telCodes)
                putInt("-TITLE-", titleRes)
                putInt("-BUTTON-", buttonRes)
                putString("-FROM_PHONE-", fromPhone)
            })
            activity.startForResultCode(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_recipients

    override fun requiresBundle(): Boolean = true

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        findViewById<TextView>(R.id.status_bar).text = ResourceUtils.loadString(bundle.getInt("-TITLE-"))
        findViewById<MyTextView>(R.id.recipientsDone).text = ResourceUtils.loadString(bundle.getInt("-BUTTON-"))
        findViewById<TextView>(R.id.recipientsFrom).text = bundle.getString("-FROM_PHONE-", "")
        val telCodes = bundle.getStringArrayList("-TEL_CODES-")
        if (!telCodes.isNullOrEmpty()) {
            findViewById<EditText>(R.id.recipientTelCode).setText(telCodes[0])
        }
    }

    override fun bindBackButton() {
        super.bindBackButton()
        findViewById<MyTextView>(R.id.recipientsDone).setOnClickListener {
            val telCode = findViewById<EditText>(R.id.recipientTelCode).text.toString().trim().removePrefix("+")
            val number = findViewById<EditText>(R.id.recipientNumber).text.toString().trim()
            // Nothing is returned until a number has been entered.
            if (StringUtils.isEmpty(number)) {
                return@setOnClickListener
            }
            val contact = ContactItem()
            contact.numberList = arrayListOf(NumberVO(isSelected = true, number = telCode + number, telCode = telCode))
            setResult(251, Intent().apply {
                putExtras(Bundle().apply { putParcelable("MyResult", contact) })
            })
            finish()
        }
    }
}
