/*
 * Shows the contacts that carry one tag, lets the user pick some of them, and passes the picks on
 * to SendMessageGroupActivity. onBundleReceived must store the tag and any preselected contacts
 * before initViews runs and before any listener fires, because both read the lateinit tag. Search,
 * refresh, scrolling and bus events all call the presenter's loadContacts. Results come back
 * through showContactList, which either replaces the list or merges a further page off the main
 * thread and passes it to sortContactItems. selectedList is shared by the adapter callbacks, the
 * select-all toggle and the confirm button, which hands it to prepareContacts.
 */
package com.bribeza.ui.activity

import adapter.ContactAdapter
import adapters.GroupHeaderDecoration
import adapters.SimpleTextWatcher
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.ContactListPresenter2
import com.bribeza.utils.ContactUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import app.event.ContactDeleteEvent
import app.event.ContactReloadEvent
import io.reactivex.Observable
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.view.ContactListView

@SuppressLint("SetTextI18n")
class GroupCustomerTagActivity : BaseMvpActivity<ContactListPresenter2<ContactListView>>(),
    ContactListView {
    companion object {
        /**
         * Builds the launch bundle and starts this screen for a result with request code 254. The
         * "_C_LIST_" entry is added only when a preselected list exists, so onBundleReceived
         * checks for that key before reading it.
         */
        fun start(
            activity: BaseActivity,
            tag: TagVO,
            handleClickEvent: Int,
            result: ContactListInfo?
        ) {
            val intent = Intent(activity, GroupCustomerTagActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("-TAG_KEY-", tag)
            bundle.putInt("-HANDLE_CLICK_EVENT-", handleClickEvent)
            if (result != null) {
                bundle.putParcelable("_C_LIST_", result)
            }
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_customer_tag
    }

    /**
     * Set only in onBundleReceived; reading it earlier throws because the property is lateinit.
     */
    private lateinit var tag: TagVO

    /**
     * Assigned in initViews and read by the scroll listener to find the last visible row.
     */
    private lateinit var layoutManager: WrapContentLinearLayoutManager

    /**
     * Set when a next-page request starts and cleared in showContactList, so a single scroll
     * gesture cannot request the same page several times.
     */
    private var isLoadingMore = false

    private var resultItem: ContactItem? = null

    /**
     * Contacts the user has picked. Membership is tested with contains and remove, so it follows
     * ContactItem equality.
     */
    private val selectedList = mutableListOf<ContactItem>()

    /**
     * Filled from the launch bundle and shown by initViews before the first load returns.
     */
    private var initialList = mutableListOf<ContactItem>()

    /**
     * Titles longer than this are cut. For example, a 50-character name shows its first 45
     * characters, then "...", then the count.
     */
    private val maxNameLength = 45

    private var updatedId = ""

    /**
     * Asks the adapter to apply selection mode type, where 1 is used by select-all and 2 by
     * deselect-all, and returns the adapter's resulting list. When notify is set, every row is
     * rebound, and only for type 2 the delayed one-pixel scroll is also queued.
     */
    private fun loadAdapterItems(type: Int, notify: Boolean): List<ContactItem> {
        val list = adapter.updateSelection(type)
        LogUtils.w(list)
        if (notify) {
            adapter.notifyDataSetChanged()
            if (type == 2) {
                // nudge the list so item decorations are redrawn
                Choreographer.getInstance().postFrameCallbackDelayed({
                    findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, 1)
                    findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, -1)
                }, 30)
            }
        }
        return list
    }

    override fun initListeners() {
        super.initListeners()
        // The button's own label serves as the toggle state. If it reads select_all, the adapter's
        // returned items become the whole selection and the label flips; otherwise the selection
        // is emptied.
        findViewById<MyTextView>(R.id.selectAll).setOnClickListener { v ->
            val selectAll = findViewById<MyTextView>(R.id.selectAll).text
            if (selectAll == ResourceUtils.loadString(R.string.select_all)) {
                val adapterItems = loadAdapterItems(1, true)
                selectedList.clear()
                selectedList.addAll(adapterItems)
                findViewById<MyTextView>(R.id.selectAll).text = ResourceUtils.loadString(R.string.deselect_all)
            } else {
                loadAdapterItems(2, true)
                selectedList.clear()
                findViewById<MyTextView>(R.id.selectAll).text = ResourceUtils.loadString(R.string.select_all)
            }
        }

        findViewById<MyTextView>(R.id.confirm).setOnClickListener { v ->
            LogUtils.w(selectedList)
            getPresenter()?.prepareContacts(selectedList)
        }

        // Only an emptied search box reloads here, with an empty keyword, which brings back the
        // full list. Searches for non-empty text wait for the keyboard's search action below.
        findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val text = s?.toString() ?: ""
                if (StringUtils.isEmpty(text)) {
                    getPresenter()?.loadContacts(false, tag._id, "")
                }
            }
        })

        findViewById<EditText>(R.id.search).setOnEditorActionListener { view, action, event ->
            var override = false
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                getPresenter()?.loadContacts(
                    false,
                    tag._id,
                    findViewById<EditText>(R.id.search).text.toString()
                )
                // Returning true consumes the search action, so the keyboard does not handle it
                // again.
                override = true
            }
            override
        }

        findViewById<MyRecyclerView>(R.id.recyclerView).addOnScrollListener(
            object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: androidx.recyclerview.widget.RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Loads more only while scrolling down, when fewer than five rows remain past
                    // the last visible one, and when the presenter reports another page. For
                    // example, 40 items with row 36 visible gives 4, which triggers the load.
                    if (dy > 0 && adapter.itemCount - layoutManager.findLastVisibleItemPosition() < 5 && getPresenter()?.hasNextPage() == true) {
                        if (isLoadingMore) {
                            return
                        }
                        isLoadingMore = true
                        getPresenter()?.loadContacts(
                            true,
                            tag._id,
                            findViewById<EditText>(R.id.search).text.toString()
                        )
                    }
                }
            })
        // Pull-to-refresh reloads the first page with whatever search text is currently in the
        // box.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getPresenter()?.loadContacts(
                false,
                tag._id,
                findViewById<EditText>(R.id.search).text.toString()
            )
        }
    }

    private val adapter =
        ContactAdapter(this, object : ContactAdapter.OnContactClickListener {
            // Keeps selectedList in step with the numbers ticked inside a contact. A listed
            // contact with no ticked numbers is removed, and an unlisted contact with at least one
            // ticked number is added. Every other combination leaves the list unchanged.
            override fun onContactClick(contact: ContactItem) {
                var selectedCount = 0
                contact.numberList.forEach { phone ->
                    if (phone.isSelected) {
                        selectedCount++
                    }
                }
                if (selectedList.contains(contact) && selectedCount == 0) {
                    selectedList.remove(contact)
                } else if (!selectedList.contains(contact) && selectedCount != 0) {
                    selectedList.add(contact)
                }
            }

            // With event 0 and exactly one number, or with event 1, the contact's membership in
            // selectedList is toggled. With event 0 and several numbers, only isExported flips and
            // Int.MAX_VALUE is returned. The other returns are ±1 or ±2, with the sign taken from
            // contact.isSelected.
            override fun onContactAction(contact: ContactItem, handleClickEvent: Int): Int {
                if (handleClickEvent == 0 && contact.numberList.size == 1) {
                    if (selectedList.contains(contact)) {
                        selectedList.remove(contact)
                    } else {
                        selectedList.add(contact)
                    }
                } else if (handleClickEvent == 1) {
                    if (selectedList.contains(contact)) {
                        selectedList.remove(contact)
                    } else {
                        selectedList.add(contact)
                    }
                }
                LogUtils.w(selectedList)
                return if (handleClickEvent == 0 && contact.numberList.size > 1) {
                    contact.isExported = !contact.isExported
                    if (!contact.isExported) {
                        // Same delayed one-pixel nudge as in loadAdapterItems, applied here only
                        // when isExported has just turned false.
                        Choreographer.getInstance().postFrameCallbackDelayed({
                            findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, 1)
                            findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, -1)
                        }, 30)
                    }
                    Int.MAX_VALUE
                } else if (handleClickEvent == 0 && contact.numberList.size == 1) {
                    if (contact.isSelected) {
                        -1
                    } else {
                        1
                    }
                } else if (handleClickEvent == 1 && contact.numberList.size > 1) {
                    if (contact.isSelected) {
                        Choreographer.getInstance().postFrameCallbackDelayed({
                            findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, 1)
                            findViewById<MyRecyclerView>(R.id.recyclerView).scrollBy(0, -1)
                        }, 30)
                    }
                    if (contact.isSelected) {
                        -2
                    } else {
                        2
                    }
                } else {
                    1
                }
            }
        }, 17)

    override fun initViews() {
        super.initViews()
        // The initial title uses tag.count. showSortedContactItems later replaces that number with
        // the size of the loaded list.
        getStatusBar()?.let {
            if (tag.name.length > maxNameLength) {
                getStatusBar()?.text =
                    "${tag.name.substring(0, maxNameLength)}... (${tag.count})"
            } else {
                getStatusBar()?.text = "${tag.name} (${tag.count})"
            }
        }

        LogUtils.w(tag)

        getStatusBar()?.typeface = Typeface.DEFAULT_BOLD
        findViewById<MyTextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.label_done)
        layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // The decoration is given the adapter so it can read the same data that the rows display.
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(GroupHeaderDecoration(adapter))
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setTags(null)
        findViewById<EditText>(R.id.search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<EditText>(R.id.search).hint = ResourceUtils.loadString(R.string.search_contacts_hint)
        // Shows any preselected contacts at once; the presenter's first result later replaces
        // them.
        adapter.replaceContacts(initialList)
    }

    override fun requiresBundle(): Boolean = true

    /**
     * The view is attached before the presenter is returned, so its callbacks can reach this
     * screen right away.
     */
    override fun createPresenter(): ContactListPresenter2<ContactListView> {
        val presenter = ContactListPresenter2<ContactListView>(this)
        presenter.attachView(this)
        return presenter
    }

    /**
     * Places a fresh ArrayList copy of selectedList in the intent under "mSelectIDS". The intent
     * is limited to this app's package.
     */
    override fun showSortedContacts(list: MutableList<ContactItem>) {
        val intent = Intent(this, SendMessageGroupActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList("mSelectIDS", ArrayList(selectedList))
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.setPackage(TextrApplication.getInstance().packageName)
        startActivity(intent)
    }

    /**
     * The contacts replace the list; a merged page already holds every loaded contact.
     */
    override fun showSortedContactItems(contacts: MutableList<ContactItem>) {
        LogUtils.w(contacts)
        adapter.replaceContacts(contacts)
        if (adapter.getContacts().isEmpty()) {
            findViewById<MyTextView>(R.id.selectAll).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.selectAll).visibility = View.VISIBLE
        }
        getStatusBar()?.let {
            if (tag.name.length > maxNameLength) {
                getStatusBar()?.text =
                    "${tag.name.substring(0, maxNameLength)}... (${adapter.getContacts().size})"
            } else {
                getStatusBar()?.text = "${tag.name} (${adapter.getContacts().size})"
            }
        }
    }

    override fun showPermissionDenied() {
        adapter.showLoading()
    }

    override fun showContactList(contactListVO: ContactListVO) {
        // Drops a response whose keyword no longer matches the search box. It still clears the
        // refresh spinner and the loading flag, so later loads are not blocked.
        if (contactListVO.searchKeyWord != findViewById<EditText>(R.id.search).text.toString()) {
            isLoadingMore = false
            findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            return
        }
        val contactList = contactListVO.list
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        if (isLoadingMore) {
            isLoadingMore = false
            // Merges the new page into the adapter's own list on an io thread; the result is
            // handled back on the main thread.
            val list = adapter.getContacts() as MutableList<ContactItem>
            LogUtils.w(list)

            Observable.create<MutableList<ContactItem>> { emitter ->
                val iterator = list.iterator()
                // For each contact already loaded, the new page is scanned. An equal contact is
                // deleted from the page, so it is not appended twice. If the loaded contact has a
                // single number equal to its name, a page entry holding that number gets the
                // number marked selected, and the loaded entry is removed in favour of it.
                outer@ while (iterator.hasNext()) {
                    val item = iterator.next()
                    val newIterator = contactList.iterator()
                    while (newIterator.hasNext()) {
                        val newItem = newIterator.next()
                        if (newItem == item) {
                            newIterator.remove()
                            break
                        }
                        if (item.numberList.size == 1 && item.numberList[0].number == item.name) {
                            for (number in newItem.numberList) {
                                if (item.numberList[0].number == number.number) {
                                    number.isSelected = true
                                    LogUtils.w(item)
                                    iterator.remove()
                                    continue@outer
                                }
                            }
                        }
                    }
                }
                // Appends what is left of the page after the duplicates were removed above.
                list.addAll(contactListVO.list)
                emitter.onNext(list)
            }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // The merged list goes to the presenter for sorting. Both the success path and
                    // the error path hide the loading state.
                    getPresenter()?.sortContactItems(list)
                    hideLoading()
                }, {
                    onError(it)
                    hideLoading()
                })
        } else {
            // 按名字排序
            Collections.sort(contactList, ContactUtils.Companion.ContactNameComparator())
            // With nothing selected the sorted page is shown as it is. With selections and a
            // non-empty search that found nothing, the empty list is shown. Otherwise
            // markSelectedContacts is applied to the page before it is shown.
            if (selectedList.size == 0) {
                adapter.replaceContacts(contactList)
            } else {
                if (contactList.size == 0 && !TextUtils.isEmpty(
                        findViewById<EditText>(R.id.search).text.toString()
                    )
                ) {
                    adapter.replaceContacts(contactList)
                } else {
                    ContactUtils.markSelectedContacts(contactList, selectedList)
                    adapter.replaceContacts(contactList)
                }
            }
            val list = adapter.getContacts()
            var allChecked = true
            var found = false
            // A single unticked number anywhere sets found, so the label offers select_all. An
            // empty list leaves found false, so the label reads deselect_all.
            list.forEach {
                it.numberList.forEach {
                    if (!it.isSelected) {
                        found = true
                    }
                }
            }
            allChecked = !found
            findViewById<MyTextView>(R.id.selectAll).text = if (allChecked) {
                ResourceUtils.loadString(R.string.deselect_all)
            } else {
                ResourceUtils.loadString(R.string.select_all)
            }
            hideLoading()
        }
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        // A missing tag throws at once, so the screen never runs without one.
        val bundleTag =
            bundle.getParcelable<TagVO>("-TAG_KEY-") ?: throw IllegalArgumentException(
                "tag is null"
            )
        tag = bundleTag
        if (bundle.containsKey("_C_LIST_")) {
            // The preselected contacts both seed the visible list and count as already selected.
            // The !! operators throw if the entry or its contactList is null.
            initialList.addAll(
                (bundle.getParcelable<Parcelable>("_C_LIST_")!! as ContactListInfo).contactList!!
            )
            selectedList.addAll(initialList)
            LogUtils.w(initialList)
        }
        bundle.getInt("-HANDLE_CLICK_EVENT-", 0)
    }

    override fun showTagList(tagListVO: TagListVO) {
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // The isRegistered check stops a second registration each time the screen returns from the
        // background. EventBus raises an error if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Reloads with an empty keyword. If the search box still holds text, showContactList
        // discards this response because the keywords differ.
        getPresenter()?.loadContacts(false, tag._id, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDeleteContactEvent(event: ContactDeleteEvent) {
        getPresenter()?.loadContacts(false, tag._id, findViewById<EditText>(R.id.search).text.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReLoadContactEvent(event: ContactReloadEvent) {
        // Shows the spinner first; showContactList clears it when the reload answers.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        getPresenter()?.loadContacts(false, tag._id, findViewById<EditText>(R.id.search).text.toString())
    }

    /**
     * Always returns result code 252 with "HasUpdateSuccess_ID". "MyResult" is added only when
     * resultItem is non-null.
     */
    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        if (resultItem != null) {
            bundle.putParcelable("MyResult", resultItem)
        }
        bundle.putString("HasUpdateSuccess_ID", updatedId)
        intent.putExtras(bundle)
        setResult(252, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
