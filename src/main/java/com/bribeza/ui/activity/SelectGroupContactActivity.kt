/*
 * Lets the user pick contacts for a group send and hands the picked contacts back to the caller.
 * Contacts load page by page through the presenter, filtered by the search text or the default
 * keyword, and are shown by ContactAdapter. Adapter callbacks, select-all and results from the tag
 * screen all update one shared selectedContacts list. Scrolling near the end loads the next page
 * and merges it into the shown list, while a refresh or a search replaces the list. Confirm sends
 * the selection to the presenter, and showSortedContacts returns it with result code 262 under
 * "mSelectIDS".
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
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
import com.bribeza.mvpframework.presenter.ContactListPresenter2
import com.bribeza.ui.activity.SendMessageGroupActivity.GroupType
import com.bribeza.utils.ContactUtils
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import adapters.Callback3
import adapters.GroupHeaderDecoration
import adapters.SimpleTextWatcher
import adapter.ContactAdapter
import app.message.UserSettingsPrefs
import app.view.ContactListView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_customer_states.*

class SelectGroupContactActivity : BaseMvpActivity<ContactListPresenter2<ContactListView>>(),
    ContactListView {

    companion object Launcher {
        fun start(activity: BaseActivity, selectType: GroupType) {
            startWithInfo(activity, selectType, null)
        }

        /**
         * Puts the select type under "SELECT_TYPE-" and the optional preselected list under
         * "_C_LIST_". onBundleReceived reads these same keys, so both sides must change together.
         */
        fun startWithInfo(
            activity: BaseActivity,
            selectType: GroupType,
            listInfo: ContactListInfo?
        ) {
            val intent = Intent(activity, SelectGroupContactActivity::class.java).apply{
                val bundle = Bundle().apply {
                    putSerializable("SELECT_TYPE-", selectType)
                    listInfo?.let { putParcelable("_C_LIST_", it) }
                }
                putExtras(bundle)
            }
            activity.startForResultCode(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_customer_states
    // onBundleReceived casts the "SELECT_TYPE-" value to GroupType without a null check, so
    // starting this screen without a bundle that holds it would throw.
    override fun requiresBundle(): Boolean = true
    private var selectMode = GroupType.MODE_NORMAL
    // True while a next-page load is pending. showContactList uses it to choose between merging
    // the result and replacing the list. Edit mode also sets it, so the first page merges with the
    // preloaded contacts.
    private var loadingMore = false
    // Filled only from the edit-mode bundle. It is passed to the adapter in initViews.
    private var contacts = mutableListOf<ContactItem>()
    // The selection that is returned on confirm. contains and remove rely on ContactItem equality,
    // so that equality decides what counts as a duplicate.
    private val selectedContacts = mutableListOf<ContactItem>()
    // Kept in a field so the scroll listener can read the last visible position.
    private var layoutManager = WrapContentLinearLayoutManager(this@SelectGroupContactActivity)
    private lateinit var adapter: ContactAdapter
    // Used to split a numeric search key into a dial code and the rest of the number.
    private val countryList = CountryUtils.getCountryList()

    override fun initViews() {
        super.initViews()
        statusBar?.text = ResourceUtils.loadString(R.string.cancel2)
        findViewById<TextView>(R.id.confirm).text = ResourceUtils.loadString(R.string.confirm)
        findViewById<TextView>(R.id.titleTv).text = ResourceUtils.loadString(R.string.select_count)
        // Stays hidden until showContactList receives a non-empty page.
        findViewById<MyTextView>(R.id.selectAll).visibility = View.GONE
        val listener = object : ContactAdapter.OnContactClickListener {
            override fun onContactClick(item: ContactItem) {
                // A contact counts as selected if any of its numbers is selected. The list changes
                // only when that state disagrees with membership, so repeated clicks never add the
                // same contact twice.
                val isSelected = item.numberList.any { it.isSelected }
                if (selectedContacts.contains(item) && !isSelected) {
                    selectedContacts.remove(item)
                } else if (!selectedContacts.contains(item) && isSelected) {
                    selectedContacts.add(item)
                }
            }

            // Toggles membership for code 0 on a single-number contact and for code 1 on any
            // contact, then returns a value to the adapter. For example, code 0 on a contact with
            // three numbers flips isExported and returns Int.MAX_VALUE without touching the
            // selection. Code 0 with one number returns -1 or 1, and code 1 with several numbers
            // returns -2 or 2, each depending on item.isSelected.
            override fun onContactAction(item: ContactItem, code: Int): Int {
                if (code == 0 && item.numberList.size == 1) {
                    if (selectedContacts.contains(item)) {
                        selectedContacts.remove(item)
                    } else {
                        selectedContacts.add(item)
                    }
                } else if (code == 1) {
                    if (selectedContacts.contains(item)) {
                        selectedContacts.remove(item)
                    } else {
                        selectedContacts.add(item)
                    }
                }
                LogUtils.w(selectedContacts)
                return if (code == 0 && item.numberList.size > 1) {
                    item.isExported = !item.isExported
                    // After collapsing, a one-pixel scroll down and back 30 ms later forces the
                    // list to lay out again.
                    if (!item.isExported) {
                        Choreographer.getInstance().postFrameCallbackDelayed({
                            recyclerView.scrollBy(0, 1)
                            recyclerView.scrollBy(0, -1)
                        }, 30)
                    }
                    Int.MAX_VALUE
                } else if (code == 0 && item.numberList.size == 1) {
                    if (item.isSelected) -1 else 1
                } else if (code == 1 && item.numberList.size > 1) {
                    if (item.isSelected) {
                        // 手动滚动一点以刷新页面布局
                        Choreographer.getInstance().postFrameCallbackDelayed({
                            recyclerView.scrollBy(0, 1)
                            recyclerView.scrollBy(0, -1)
                        }, 30)
                    }
                    if (item.isSelected) -2 else 2
                } else {
                    1
                }
            }
        }
        adapter = ContactAdapter(
            this,
            listener,
            17
        )
        // Opens the tag screen with the current selection wrapped in ContactListInfo. A result
        // that comes back with code 262 is merged in onActivityResult.
        adapter.setTagClickListener(object : Callback3<TagVO> {
            override fun onCallback(tag: TagVO): Int {
                GroupCustomerTagActivity.start(
                    this@SelectGroupContactActivity,
                    tag, 2,
                    ContactListInfo(selectedContacts)
                )
                return 0
            }
        })
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(GroupHeaderDecoration(adapter))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.replaceContacts(contacts)
    }

    override fun initListeners() {
        super.initListeners()
        // Clearing the box reloads with the default keyword. Non-empty text loads only when the
        // search action is pressed.
        findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editS: Editable?) {
                super.afterTextChanged(editS)
                if (StringUtils.isEmpty(editS.toString().trim())) {
                    presenter?.loadContacts(false, "", UserSettingsPrefs.getDefaultContactKeyword())
                }
            }
        })
        findViewById<EditText>(R.id.search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<EditText>(R.id.search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = findViewById<EditText>(R.id.search).text.toString().trim()
                // Resets the highlight first, so a non-numeric key leaves no stale dial-code
                // highlight.
                adapter.setTelCodeKeyword("")
                if (StringUtils.isNotEmpty(key)) {
                    // A numeric key longer than one digit is highlighted with a space after its
                    // first digit. If a country dial code prefixes the key, the space moves after
                    // that code instead. For example, "8613800" with a dial code "86" becomes "86
                    // 13800", and without a match it becomes "8 613800". firstOrNull takes the
                    // first match in list order.
                    if (com.bribeza.utils.FormatUtils.isInteger(key) && key.length > 1) {
                        val first = key[0]
                        val other = key.substring(1)
                        adapter.setTelCodeKeyword(first.toString() + " " + other)
                        countryList.firstOrNull { key.startsWith(it.telCode) }?.let {
                            adapter.setTelCodeKeyword(it.telCode + " " + key.substring(it.telCode.length))
                        }
                    }
                    presenter?.loadContacts(false, "", key)
                } else {
                    presenter?.loadContacts(false, "", UserSettingsPrefs.getDefaultContactKeyword())
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Chooses the action by the current label. Mode 1 marks everything in the adapter and
        // copies the marked contacts into the selection. Mode 2 clears both the adapter marks and
        // the selection.
        findViewById<MyTextView>(R.id.selectAll).setOnClickListener {
            val selectAll = findViewById<MyTextView>(R.id.selectAll)
            if (selectAll.text == ResourceUtils.loadString(R.string.select_all)) {
                val marked =
                    collectByMode(1, true)
                selectedContacts.clear()
                selectedContacts.addAll(marked)
                selectAll.text = ResourceUtils.loadString(R.string.un_select_all)

            } else {
                collectByMode(2, true)
                selectedContacts.clear()
                selectAll.text = ResourceUtils.loadString(R.string.select_all)
            }
        }
        findViewById<MyTextView>(R.id.confirm).setOnClickListener {
            LogUtils.w(selectedContacts)
            // The presenter answers through showSortedContacts, which finishes the screen.
            presenter?.prepareContacts(selectedContacts)
        }
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = false
            // Clears the pending-page flag, so the reloaded first page replaces the list instead
            // of being merged.
            loadingMore = false
            val key = findViewById<EditText>(R.id.search).text.toString().trim()
            if (StringUtils.isEmpty(key)) {
                presenter?.loadContacts(false, "", UserSettingsPrefs.getDefaultContactKeyword())
            } else {
                presenter?.loadContacts(false, "", key)
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger paging.
                if (dy <= 0) return
                // Counts the items left after the last visible one. For example, with 40 items and
                // position 36 visible, last is 4, which is below 5, so the next page is requested
                // if one exists. loadingMore then blocks further requests until showContactList
                // clears it.
                val last = adapter.itemCount - layoutManager.findLastVisibleItemPosition()
                if (last < 5 && presenter?.hasNextPage() == true) {
                    if (loadingMore) return
                    loadingMore = true
                    var key = findViewById<EditText>(R.id.search).text.toString().trim()
                    if (!StringUtils.isNotEmpty(key)) {
                        key = UserSettingsPrefs.getDefaultContactKeyword()
                    }
                    presenter?.loadContacts(true, "", key)
                }
            }
        })
    }

    // The presenter is bound to this activity as its view as soon as it is created.
    override fun createPresenter() = ContactListPresenter2<ContactListView>(this).apply {
        attachView(this@SelectGroupContactActivity)
    }

    // Receives the merged, sorted list after a next-page load.
    override fun showSortedContactItems(list: MutableList<ContactItem>) {
        LogUtils.w(list)
        adapter.setContacts(list)
    }

    override fun showTagList(result: TagListVO) {
        adapter.setTags(result.list)
    }

    // adapter.updateSelection does the marking and returns the marked contacts. toMutableList
    // returns a new list, so later changes to selectedContacts do not alter the adapter's list.
    // runAnimation refreshes every row.
    private fun collectByMode(mode: Int, runAnimation: Boolean = true): MutableList<ContactItem> {
        val markedList = adapter.updateSelection(mode)
        LogUtils.w(markedList)
        if (runAnimation) {
            adapter.notifyDataSetChanged()
            if (mode == 2) {
                // 取消全选后手动滚动一点以刷新页面布局
                Choreographer.getInstance().postFrameCallbackDelayed({
                    recyclerView.scrollBy(0, 1)
                    recyclerView.scrollBy(0, -1)
                }, 30)
            }
        }
        return markedList.toMutableList()
    }

    @SuppressLint("CheckResult")
    override fun showContactList(result: ContactListVO) {
        LogUtils.w(result.list)
        if (result.list.isEmpty()) {
            findViewById<MyTextView>(R.id.selectAll).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.selectAll).visibility = View.VISIBLE
        }
        refreshLayout.isRefreshing = false
        if (loadingMore) {
            loadingMore = false
            // The adapter's own list is changed in place, and the Observable below runs this loop
            // on an io thread.
            val org = adapter.getContacts() as MutableList<ContactItem>
            LogUtils.w(org)
            val observable = Observable.create<MutableList<ContactItem>> { emitter ->
                val orgIterator = org.iterator()
                while (orgIterator.hasNext()) {
                    val item = orgIterator.next()
                    val list = result.list.iterator()
                    LOOP@ while (list.hasNext()) {
                        val next = list.next()
                        if (next == item) {
                            list.remove()
                            break
                        } else if (item.numberList.size == 1 && item.numberList[0].number == item.name) {
                            for (num in next.numberList) {
                                if (item.numberList[0].number == num.number) {
                                    num.isSelected = true
                                    LogUtils.w(item)
                                    orgIterator.remove()
                                    break@LOOP
                                }
                            }
                        }
                    }
                }
                org.addAll(result.list)
                emitter.onNext(org)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            observable.subscribe({
                // Sorting goes through the presenter, which sends the result back to
                // showSortedContactItems.
                presenter?.sortContactItems(org)
                hideLoading()
            }, {
                onError(it)
                hideLoading()
            })
        } else {
            // Sorted by name. If a selection exists, it is marked in the new list, except when a
            // non-empty search returns nothing, where there is nothing to mark.
            result.list.sortWith(ContactUtils.Companion.ContactNameComparator())
            if (selectedContacts.size == 0) {
                adapter.replaceContacts(result.list)
            } else if (result.list.size == 0 && !TextUtils.isEmpty(findViewById<EditText>(R.id.search).text.toString())) {
                adapter.replaceContacts(result.list)
            } else {
                ContactUtils.markSelectedContacts(result.list, selectedContacts)
                adapter.replaceContacts(result.list)
            }
            // The label becomes "unselect all" only when every number of every shown contact is
            // selected. An empty list also counts as all selected.
            var allSelected = true
            val newContacts = adapter.getContacts()
            for (contact in newContacts) {
                contact.numberList.map {
                    if (!it.isSelected) {
                        allSelected = false
                    }
                }
            }
            findViewById<MyTextView>(R.id.selectAll).text =
                if (allSelected) ResourceUtils.loadString(R.string.un_select_all) else ResourceUtils.loadString(R.string.select_all)
            hideLoading()
        }
    }

    // Ignores list and returns selectedContacts with result code 262, then closes the screen
    // through onBackPressed.
    override fun showSortedContacts(list: MutableList<ContactItem>) {
        val intent = Intent().apply {
            val bundle = Bundle().apply {
                putParcelableArrayList("mSelectIDS", ArrayList(selectedContacts))
            }
            putExtras(bundle)
        }
        setResult(262, intent)
        onBackPressed()
    }

    // Stops the refresh spinner and puts the adapter into its loading state.
    override fun showPermissionDenied() {
        refreshLayout.isRefreshing = false
        adapter.showLoading()
    }

    // The first load uses the default keyword. Tags load separately and reach the adapter through
    // showTagList.
    override fun initData() {
        presenter?.loadContacts(
            false,
            "",
            UserSettingsPrefs.getDefaultContactKeyword()
        )
        presenter?.loadTagList()
    }

    override fun onBundleReceived(bundle: Bundle) {
        super.onBundleReceived(bundle)
        selectMode = bundle.getSerializable("SELECT_TYPE-") as GroupType
        if (selectMode == GroupType.MODE_EDIT) {
            if (bundle.containsKey("_C_LIST_")) {
                // In edit mode, the passed list becomes both the shown contacts and the selection.
                // Both !! throw if the parcel or its contact list is missing.
                val list = (bundle.getParcelable<Parcelable>("_C_LIST_")!! as ContactListInfo).contactList!!
                contacts.addAll(list)
                selectedContacts.addAll(contacts)
                loadingMore = true
                LogUtils.w(contacts)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            254 -> {
                // Contacts returned with code 262 are added to the selection and then marked in a
                // copy of the adapter's list before all rows are refreshed.
                if (resultCode == 262 && data != null) {
                    val bundle = data.extras!!
                    val list = bundle.getParcelableArrayList<ContactItem>("mSelectIDS")!!
                    selectedContacts.addAll(list)
                    ContactUtils.markSelectedContacts(adapter.getContacts().toMutableList(), selectedContacts)
                    adapter.notifyDataSetChanged()
                }
            }

        }
    }
}
