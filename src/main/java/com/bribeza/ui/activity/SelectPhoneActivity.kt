/*
 * Lets the user pick one of the account's phone numbers and returns it to the caller. Each resume
 * from background shows a loading dialog and fetches the numbers, and onAccountLoaded keeps the
 * result in accountVo and fills phoneAdapter. The search box filters the adapter against
 * accountVo's full list. Tapping an item records it in selectedNumber and calls onBackPressed,
 * which returns it as a parcelable under "MyPhone" with result code 250.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SelectAccountPhoneVO
import com.bribeza.bean.SelectNumberItem
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.WrapContentLinearLayoutManager

import adapter.SelectNumberAdapter
import adapters.Callback3
import adapters.SimpleTextWatcher

class SelectPhoneActivity: BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, SelectPhoneActivity::class.java))
        }
    }

    private lateinit var mLinearLayoutManager: WrapContentLinearLayoutManager
    /**
     * Set only by an item tap; while it is null, back sets no result here.
     */
    private var selectedNumber: SelectNumberItem? = null
    /**
     * Last loaded account data; the search filter always starts from its full numberList.
     */
    private var accountVo: SelectAccountPhoneVO? = null

    /**
     * Success path of the fetch in onResumeFromBackground. A null vo leaves accountVo null and
     * gives the adapter a null list.
     */
    private fun onAccountLoaded(vo: SelectAccountPhoneVO?) {
        LoadingProgressDialog.dismiss(this)
        accountVo = vo
        phoneAdapter.setNumbers(vo?.numberList)
    }

    /**
     * Error path; dismisses the same dialog so it is not left open, then passes the error to
     * handleRequestError.
     */
    private fun onAccountError(e: Throwable) {
        LoadingProgressDialog.dismiss(this)
        handleRequestError(e)
    }

    override fun getLayoutId(): Int = R.layout.activity_select_phone

    override fun bindBackButton() {
        super.bindBackButton()
        (findViewCached(R.id.edit) as EditText).addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val searchString = editable.toString()
                // Matching is a case-sensitive substring test on the name or on telCode followed
                // by number; e.g. telCode "44" and number "7700" give "447700", so the search
                // "4477" matches.
                if (!StringUtils.isEmpty(searchString)) {
                    val numbers = accountVo?.numberList
                    // With no numbers loaded, a non-empty search leaves the adapter as it is.
                    if (!numbers.isNullOrEmpty()) {
                        val nn = ArrayList<SelectNumberItem>()
                        // The !! rests on the non-empty check just above, made on the same
                        // accountVo.
                        for (number in accountVo!!.numberList) {
                            if (number.name.contains(searchString) || (number.telCode +number.number).contains(searchString)) {
                                nn.add(number)
                            }
                        }
                        phoneAdapter.setNumbers(nn)
                    }
                } else {
                    // Clearing the search restores the full loaded list.
                    phoneAdapter.setNumbers(accountVo?.numberList)
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.Select_the_phone)
        (findViewCached(R.id.titleTv) as TextView).text = ResourceUtils.loadString(R.string.phone)
        mLinearLayoutManager = WrapContentLinearLayoutManager(this)
        (findViewCached(R.id.recyclerView) as MyRecyclerView).layoutManager = mLinearLayoutManager
        (findViewCached(R.id.recyclerView) as MyRecyclerView).setHasFixedSize(true)
        (findViewCached(R.id.recyclerView) as MyRecyclerView).adapter = phoneAdapter
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()

        // Runs on each return from background, so the list is fetched again every time; both
        // callbacks dismiss this dialog.
        LoadingProgressDialog.show2(this)
        subscribeDefault("getNumberListByAccount",TextrApplication.instance.domain.getAccountPhones(),
                { this.onAccountLoaded(it) },
            { this.onAccountError(it) })
    }


    /**
     * Built during construction, so it already exists when initViews attaches it to the recycler
     * view.
     */
    private val phoneAdapter = SelectNumberAdapter(this, false, object :Callback3<SelectNumberItem>{
        override fun onCallback(item: SelectNumberItem): Int {
            selectedNumber = item
            // Strip the country code prefix from the chosen number
            if (item.number.startsWith(item.telCode)) {
                selectedNumber?.number = item.number.substring(item.telCode.length)
            }
            // Closing through onBackPressed is what sends the chosen number back as the result.
            this@SelectPhoneActivity.onBackPressed()
            return 0
        }
    })

    override fun onBackPressed() {
        selectedNumber?.let {
            val intent = Intent()
            Bundle().apply {
                putParcelable("MyPhone", it)
            }.let {
                intent.putExtras(it)
            }
            // Only reached after a selection; a plain back press sets no result in this class.
            setResult(250,intent)
        }
        super.onBackPressed()
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()


    // Looks up a view by id and caches it for later lookups
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // Only found views are cached, so a missing id is looked up again on every call.
            view?.let { viewCache[id] = it }
        }
        return view
    }
}
