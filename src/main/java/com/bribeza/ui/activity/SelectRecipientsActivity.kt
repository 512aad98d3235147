package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
<<<<<<< HEAD
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager

/**
 * Picks one number of a contact as the recipient. The contacts come from the server search as the
 * user types; a tap returns the contact, with the tapped number marked selected, as "MyResult"
 * under result code 251. A tel-code list (the codes the sending number may reach) limits the rows.
 */
class SelectRecipientsActivity : BaseActivity() {

    private val rows = ArrayList<Pair<ContactItem, Int>>()
    private var telCodes: ArrayList<String>? = null

    override fun getLayoutId(): Int = R.layout.recycler_view

    override fun requiresBundle(): Boolean = true

    override fun onBundleReceived(bundle: Bundle) {
        telCodes = bundle.getStringArrayList("-TEL_CODES-")
    }

    override fun initViews() {
        super.initViews()
        val extras = getRequiredBundle()
        getStatusBar()?.text = ResourceUtils.loadString(extras.getInt("-TITLE-"))
        findViewById<TextView>(R.id.more).text = ResourceUtils.loadString(extras.getInt("-BUTTON-"))
        findViewById<TextView>(R.id.more).setOnClickListener { onBackPressed() }
        val list = findViewById<MyRecyclerView>(R.id.recyclerView)
        list.layoutManager = WrapContentLinearLayoutManager(this)
        list.adapter = RowAdapter()
        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                loadContacts(s?.toString() ?: "")
            }
        })
        loadContacts("")
    }

    private fun loadContacts(keyword: String) {
        subscribeDefault("searchRecipients", TextrApplication.app.domain.searchContacts("", "", keyword),
            { result: ContactListVO -> showContacts(result.list) }, { handleRequestError(it) })
    }

    private fun showContacts(contacts: List<ContactItem>) {
        rows.clear()
        for (contact in contacts) {
            contact.numberList.forEachIndexed { index, number ->
                if (telCodes.isNullOrEmpty() || telCodes!!.contains(number.telCode)) {
                    rows.add(Pair(contact, index))
                }
            }
        }
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }

    private fun select(row: Pair<ContactItem, Int>) {
        val contact = row.first
        contact.numberList.forEachIndexed { index, number -> number.isSelected = index == row.second }
        val intent = Intent()
        intent.putExtras(Bundle().apply { putParcelable("MyResult", contact) })
        setResult(251, intent)
        finish()
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val number = row.first.numberList[row.second]
            (holder.itemView as TextView).text = "${row.first.name}\n(+${number.telCode}) ${number.number.removePrefix(number.telCode)}"
            holder.itemView.setOnClickListener { select(row) }
        }
    }

    companion object {
        fun start(activity: BaseActivity, titleRes: Int, buttonRes: Int) {
            startWithFromPhone(activity, null, titleRes, buttonRes, "")
        }

        /** [telCodes] limits the numbers offered; [fromPhone] is the number the message goes from. */
        fun startWithFromPhone(activity: BaseActivity, telCodes: ArrayList<String>?, titleRes: Int, buttonRes: Int, fromPhone: String) {
=======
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
>>>>>>> main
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
<<<<<<< HEAD
=======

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
>>>>>>> main
}
