/*
 * Shows the contacts that carry one tag in a searchable, paged list, and can send a chosen contact
 * back to the caller. The tag and a click mode arrive in the launch bundle. The presenter loads
 * pages of contacts, and showContactList drops stale results or merges a new page into the list.
 * It then hands the list back for sorting, and showSortedContactItems fills the adapter and the
 * status bar. Scrolling, pull-to-refresh, the search key and event-bus events all call
 * loadContacts with the tag id, and onBackPressed packs the result for the caller.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.bean.ZipVO
import com.bribeza.mvpframework.presenter.ContactListPresenter2
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactInfoPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactNumberListStrategy
import com.bribeza.widget.customPopupWindowBuilder.strategy.GenericSelectPopup
import adapter.TagContactAdapter
import adapters.Callback3
import adapters.GroupHeaderDecoration
import adapters.SimpleTextWatcher
import app.view.ContactListView
import dialogs.CustomPopupWindow
import app.event.ContactDeleteEvent
import app.event.ContactReloadEvent
import kotlinx.android.synthetic.main.activity_customer_tag.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class CustomerTagActivity : BaseMvpActivity<ContactListPresenter2<ContactListView>>(), ContactListView {

    private lateinit var mLinearLayoutManager: WrapContentLinearLayoutManager
    /**
     * Set only in onBundleReceived; it is lateinit, so any read before that throws.
     */
    private lateinit var mTag: TagVO
    /**
     * Click mode read by the adapter listener when a contact is clicked: 0 returns the contact, 1
     * shows its info, 2 opens an edit popup with an extra number.
     */
    private var handleClickEvent = 0
    /**
     * True while a next-page request is in flight; it blocks duplicate page loads and tells
     * showContactList to append rather than replace.
     */
    private var loadingMore = false
    /**
     * Tag names longer than this are cut; a 50-character name shows its first 45 characters plus
     * "... (count)".
     */
    private val maxTagNameLength = 45
    /**
     * Filled by the edit popup's label callback and always returned by onBackPressed, as an empty
     * string if nothing was updated.
     */
    private var updatedTagId = ""
    /**
     * Contact sent back by onBackPressed, if any.
     */
    private var selectedContact: ContactItem? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_tag
    }

    override fun createPresenter(): ContactListPresenter2<ContactListView> {
        val presenter = ContactListPresenter2<ContactListView>(this)
        presenter.attachView(this)
        return presenter
    }

    override fun showContactList(result: ContactListVO) {
        // A result whose keyword no longer matches the search box is dropped. Clearing the spinner
        // and loadingMore here keeps later scrolls able to request pages.
        if (result.searchKeyWord != search.text.toString()) {
            // results belong to an outdated keyword
            loadingMore = false
            refreshLayout.isRefreshing = false
            return
        }

        refreshLayout.isRefreshing = false

        if (loadingMore) {
            loadingMore = false
            // The list returned by the adapter has the new page appended, and the whole list is
            // sorted again, so group headers stay in order across pages.
            val old = contactAdapter.updateSelection(0)
            old.addAll(result.list)
            presenter?.sortContactItems(old)
        } else {
            presenter?.sortContactItems(result.list)
        }
    }

    override fun showSortedContactItems(list: MutableList<ContactItem>) {
        LogUtils.w(list)
        if (loadingMore) {
            contactAdapter.setContacts(list)
        } else {
            contactAdapter.replaceContacts(list)
        }

        // Unlike initViews, this count comes from the adapter, so it reflects the contacts loaded
        // so far rather than mTag.count.
        statusBar?.let { statusBar ->
            statusBar.text =
                if (mTag.name.length > maxTagNameLength)
                    "${mTag.name.substring(0, maxTagNameLength)}... (${contactAdapter.getContactCount()})"
                else
                    "${mTag.name} (${contactAdapter.getContactCount()})"
        }
    }

    override fun showSortedContacts(list: MutableList<ContactItem>) {
    }

    override fun showTagList(result: TagListVO) {
    }

    override fun showLoading() {
        contactAdapter.showLoading()
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // EventBus throws if a subscriber is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Reloads the first page of the tag's contacts with no keyword.
        presenter?.loadContacts(false, mTag._id, "")
    }

    override fun bindBackButton() {
        super.bindBackButton()

        search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val keyword = s?.toString() ?: ""

                // Clearing the box restores the unfiltered list. Typing alone does not search;
                // only the IME search action below sends a keyword.
                if (StringUtils.isEmpty(keyword)) {
                    presenter?.loadContacts(false, mTag._id, "")
                }
            }
        })

        search.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    presenter?.loadContacts(false, mTag._id, search.text.toString())
                    // Returning true consumes the search action.
                    true
                }
                else -> false
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) { // downward scroll
                    val totalCount = contactAdapter.getItemCount()

                    val findLastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition()
                    // The number of items left after the last visible one. For example, with 40
                    // items and item 36 visible, 4 remain, which is below 5, so the next page is
                    // requested.
                    val found = totalCount - findLastVisibleItemPosition

                    if (found < 5) {

                        // close to the bottom, load more

                        presenter?.let { presenter ->
                            if (presenter.hasNextPage().not()) {
                                // `let` is inline, so this return leaves onScrolled itself.
                                return
                            }
                            if (loadingMore) {
                                return
                            }
                            loadingMore = true
                            presenter.loadContacts(true, mTag._id, search.text.toString())
                        }
                    }
                }
            }
        })

        refreshLayout.setOnRefreshListener {
            presenter?.loadContacts(false, mTag._id, search.text.toString())
        }

    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        bundle.getParcelable<TagVO>("-TAG_KEY-")?.let {
            mTag = it
        } ?: throw IllegalArgumentException("tag is null")
        handleClickEvent = bundle.getInt("-HANDLE_CLICK_EVENT-", 0)
    }

    /**
     * Both companion starters put the tag into the bundle that onBundleReceived reads.
     */
    override fun requiresBundle(): Boolean = true

    override fun initViews() {
        super.initViews()
        statusBar?.let { statusBar ->
            statusBar.text = if (mTag.name.length > maxTagNameLength)
                "${mTag.name.substring(0, maxTagNameLength)}... (${mTag.count})"
            else
                "${mTag.name} (${mTag.count})"
        }

        LogUtils.w(mTag)

        statusBar?.let { statusBar ->
            statusBar.typeface = Typeface.DEFAULT_BOLD
        }
        mLinearLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = mLinearLayoutManager
        recyclerView.setHasFixedSize(true)
        // The header decoration reads group data from the same adapter that is attached on the
        // next line.
        recyclerView.addItemDecoration(GroupHeaderDecoration(contactAdapter))
        recyclerView.adapter = contactAdapter
        contactAdapter.setTags(null)

        search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        search.hint = ResourceUtils.loadString(R.string.search_hint)
    }

    override fun onBackPressed() {
        // The result carries the selected contact, if any, and updatedTagId under result code 252.
        val intent = Intent()
        val bundle = Bundle()

        selectedContact?.let {
            bundle.putParcelable("MyResult", it)
        }

        bundle.putString("HasUpdateSuccess_ID", updatedTagId)
        intent.putExtras(bundle)
        setResult(252, intent)
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDeleteContactEvent(event: ContactDeleteEvent) {
        // A deletion reloads the current search silently; a reload event below also shows the
        // refresh spinner.
        presenter?.loadContacts(false, mTag._id, search.text.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReLoadContactEvent(event: ContactReloadEvent) {
        refreshLayout.isRefreshing = true
        presenter?.loadContacts(false, mTag._id, search.text.toString())
    }

    override fun onDestroy() {
        // Pairs with the registration in onResumeFromBackground.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private val contactAdapter = TagContactAdapter(this, object : TagContactAdapter.OnContactClickListener {
        override fun onContactAction(telCode: String, item: ContactItem, actionId: Int): Int {

            // handleClickEvent is read here at click time, so it reflects the value set in
            // onBundleReceived.
            if (handleClickEvent == 0) {
                // A contact with several numbers asks which one to use. A contact with one number
                // or none is returned as is.
                if (item.numberList.size > 1) {
                    CustomPopupWindow.show(
                        GenericSelectPopup(
                            this@CustomerTagActivity,
                            item,
                            ContactNumberListStrategy(),
                            object : Callback3<ZipVO> {
                                override fun onCallback(z: ZipVO): Int {
                                    for (number in item.numberList) {
                                        // The picked entry's tag2 and tag3 are joined and compared
                                        // with each stored number. Only the first match is
                                        // flagged, and it is flagged on the adapter's own item.
                                        if (number.number == z.tag2 + z.tag3) {
                                            number.isSelected = true
                                            break
                                        }
                                    }

                                    selectedContact = item
                                    onBackPressed()
                                    return 0
                                }
                            }
                        )
                    )

                } else {
                    selectedContact = item
                    onBackPressed()
                }
            } else if (handleClickEvent == 1) {
                CustomPopupWindow.show(ContactInfoPopup(this@CustomerTagActivity, item, true))
            } else if (handleClickEvent == 2) {
                // This local shadows the telCode parameter; mode 2 takes the number from the
                // launch bundle instead.
                val telCode = requiredBundle.getString("_TEL_CODE_", "")
                val phone = requiredBundle.getString("_PHONE_", "")

                val gson = Gson()
                // Serialising the item and parsing it back with Gson yields a separate
                // ContactItem, so adding a number below leaves the listed item unchanged.
                val copy = gson.fromJson(StringUtils.toJson(item), ContactItem::class.java)
                // A number is added only if the code or the phone is non-empty. Its stored number
                // is the code followed by the phone.
                if (!StringUtils.isEmpty(telCode + phone)) {
                    val newNumber = NumberVO()
                    newNumber.label = ResourceUtils.loadString(R.string.mobile)
                    newNumber.telCode = telCode
                    newNumber.number = telCode + phone
                    copy.numberList.add(newNumber)
                }

                CustomPopupWindow.show(
                    ContactEditPopup(
                        this@CustomerTagActivity,
                        object : ContactEditPopup.LabelSelectListener {
                            override fun onLabelSelected(result: String) {
                                // The value received from the edit popup is returned to the caller
                                // as HasUpdateSuccess_ID.
                                updatedTagId = result
                                onBackPressed()
                            }
                        },
                        copy
                    )
                )

            }
            return 0
        }
    }, handleClickEvent)

    companion object {
        // Opens the list with request code 254 and the given click mode.
        fun startForResult(activity: BaseActivity, tag: TagVO, handleClickEvent: Int) {
            val intent = Intent(activity, CustomerTagActivity::class.java)
            val mBundle = Bundle()
            mBundle.putParcelable("-TAG_KEY-", tag)
            mBundle.putInt("-HANDLE_CLICK_EVENT-", handleClickEvent)
            intent.putExtras(mBundle)
            activity.startActivityForResult(intent, 254)
        }

        // Opens the list in mode 2, carrying a code and phone to add to the contact that is
        // edited.
        fun startWithPhone(activity: BaseActivity, tag: TagVO, telCode: String, phone: String) {
            val intent = Intent(activity, CustomerTagActivity::class.java)
            val mBundle = Bundle()
            mBundle.putParcelable("-TAG_KEY-", tag)
            mBundle.putInt("-HANDLE_CLICK_EVENT-", 2)
            mBundle.putString("_TEL_CODE_", telCode)
            mBundle.putString("_PHONE_", phone)
            intent.putExtras(mBundle)
            activity.startForResultCode(intent)
        }
    }
}
