/*
 * Shows a searchable, letter-indexed contact list that is fed either by static contacts from an
 * attached ContactDataSource or by pages loaded through ContactListPresenter2. Requests start in
 * refreshList, search, swipe, scroll or EventBus events and go to the presenter's loadContacts.
 * Results come back through showContactList, pass through the presenter's sortContactItems, and
 * reach the adapter in showSortedContactItems. The shared loadingMore flag decides whether results
 * are appended or replace the list, and tabType decides whether incoming items arrive
 * pre-selected. setDataSource and setShowIndex must be called before initView, because the index
 * bar, adapter, selected count and tag listener read them there only once.
 */
package com.bribeza.ui.fragment

import android.annotation.SuppressLint
import android.text.Editable
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseMvpFragment
import app.view.ContactListView
import adapter.TagContactAdapter
import adapters.Callback3
import adapters.GroupHeaderDecoration
import adapters.SimpleTextWatcher
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.bean.ContactItem
import com.bribeza.bean.ContactListVO
import com.bribeza.bean.HandShakingVO
import com.bribeza.bean.TagListVO
import com.bribeza.bean.TagVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.ContactListPresenter2
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.BarIndexView
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.WrapContentLinearLayoutManager
import app.event.ContactReloadEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("DefaultLocale")
class ContactListFragment2 : BaseMvpFragment<ContactListPresenter2<ContactListView>>(), ContactListView {
    /**
     * Created in initView, so every method that touches it needs initView to have run first.
     */
    private lateinit var mAdapter: TagContactAdapter
    /**
     * Set when a next page is requested and cleared in showContactList; while it is true, further
     * scroll-triggered page requests are ignored.
     */
    private var loadingMore: Boolean = false
    private var showIndex = false
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager

    /**
     * The view is attached here, at creation, so the presenter's callbacks reach this fragment.
     */
    override fun createPresenter(): ContactListPresenter2<ContactListView> {
        val p = ContactListPresenter2<ContactListView>(getBaseActivity())
        p.attachView(this)
        return p
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_list_indexed
    }

    override fun onInit() {
        super.onInit()

        //获取所有联系人
        refreshList()
    }

    override fun initData() {
        //搜索监听
        requireView().findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            // Acts only when the field becomes empty: it restores the full static list, or asks
            // the presenter for the first unfiltered page. Non-empty text is not filtered here;
            // filtering waits for the IME search action.
            override fun afterTextChanged(p0: Editable?) {
                super.afterTextChanged(p0)
                val data = dataSource?.getContacts()
                val keyword = p0.toString()
                if(data != null){
                    if(FormatUtils.isEmpty(p0.toString())){
                        mAdapter.replaceContacts(data)
                    }
                }
                else{
                    if(FormatUtils.isEmpty(p0.toString())){
                        presenter?.loadContacts(false, "", keyword)
                    }
                }
            }
        })
        requireView().findViewById<EditText>(R.id.search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        requireView().findViewById<EditText>(R.id.search).setOnEditorActionListener { v, actionId, event -> onSearchAction(v, actionId, event) }

        //下拉刷新
        requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshOnSwipe() }

        //快速搜索列表
        requireView().findViewById<BarIndexView>(R.id.indexBarView).setOnLetterChangeListener(object: BarIndexView.OnLetterChangeListener{
            override fun onLetterChanged(letter: String) {
                // A result of -1 means the adapter has no group for that letter, and the list is
                // left where it is.
                val pos = mAdapter.getPositionForLetter(letter)
                if(pos != -1){
                    mLayoutManager.scrollToPositionWithOffset(pos, 0)
                }
            }

        })

        //联系人列表分页加载
        requireView().findViewById<MyRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    // This counts the items from the first visible one to the end of the list.
                    // With 40 items and the first visible at 36 it gives 4, which is below 5, so
                    // the next page is requested. It runs only on downward scrolls.
                    val visibleItemCount = mAdapter.itemCount - mLayoutManager.findFirstVisibleItemPosition()
                    if (visibleItemCount < 5) {
                        if(presenter?.hasNextPage() == true){
                            if(loadingMore) return
                            loadingMore = true
                            // The current search text is passed so the next page continues the
                            // same query.
                            presenter?.loadContacts(true, "", (requireView().findViewById<EditText>(R.id.search)).text.toString())
                        }
                    }
                }
            }
        })
    }



    /**
     * Lets the host supply static contacts and handle selection. Defaults: hasMore is true,
     * getContacts returning null means contacts come from the presenter, getTags returning null
     * means no tag click listener, and onContactClick does nothing. Implementers must provide
     * getSelectedCount and onNumberSelect.
     */
    interface ContactDataSource {
        fun hasMore(): Boolean {
            return true
        }
        //static data
        fun getContacts(): List<ContactItem>? {
            return null
        }

        fun getSelectedCount(): Int

        fun onNumberSelect(item: ContactItem, tabType: Int): Int


        fun getTags(): Callback3<TagVO>? {
            return null
        }

        fun onContactClick(item: ContactItem){

        }
    }

    /**
     * Stores the tab for showSortedContactItems and returns the adapter's list for that tab. Only
     * with notify is the whole list redrawn; on tab 2 a nudge follows about 30 ms later on a frame
     * callback.
     */
    fun selectTab(tab: Int, notify: Boolean): MutableList<ContactItem> {
        tabType = tab
        val newData = mAdapter.updateSelection(tab)
        if(notify){
            mAdapter.notifyDataSetChanged()

            if (tab == 2) {
                Choreographer.getInstance().postFrameCallbackDelayed({
                    nudgeRecyclerView()
                }, 30)
            }
        }

        return newData
    }

    fun setShowIndex(b: Boolean) {
        this.showIndex = b
    }

    fun setDataSource(datasource: ContactDataSource) {
        this.dataSource = datasource
    }

    /**
     * Returns true only for the search action, so other editor actions keep their default
     * handling.
     */
    private fun onSearchAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            val data = dataSource?.getContacts()
            val keyword = (requireView().findViewById<EditText>(R.id.search)).text.toString()
            if(data != null){
                if(FormatUtils.isEmpty(keyword)){
                    mAdapter.replaceContacts(data)
                }
                else{
                    // Name and tag matches ignore case. Phone matches are case-sensitive against
                    // telCode and number joined: telCode "1" with number "5550100" matches the
                    // keyword "15550". Each return@forEach skips the remaining checks, so a
                    // contact is added at most once.
                    val contacts = mutableListOf<ContactItem>()
                    data.forEach {
                        val capitalName = it.name.uppercase()
                        if(capitalName.contains(keyword.uppercase())){
                            contacts.add(it)
                            return@forEach
                        }

                        //TagName
                        val hasTag = it.tags.any { tag ->
                            tag.name.uppercase().contains(keyword.uppercase())
                        }
                        if(hasTag){
                            contacts.add(it)
                            return@forEach
                        }

                        //PhoneNumber
                        val hasNumber = it.numberList.any { number ->
                            (number.telCode + number.number).contains(keyword)
                        }
                        if(hasNumber){
                            contacts.add(it)
                            return@forEach
                        }
                    }
                    mAdapter.replaceContacts(contacts)
                }
            }
            else{
                // Without static data the search is done by the presenter, starting from the first
                // page.
                presenter?.loadContacts(false, "", keyword)
            }

            return true
        }
        return false
    }

    private fun refreshOnSwipe() {
        refreshList()
    }

    // scroll by one pixel and back so the list redraws
    private fun nudgeRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rv.scrollBy(0, 1)
        rv.scrollBy(0, -1)
    }

    /**
     * Stops the refresh spinner in either case. When a page was appended, the adapter's current
     * items (from updateSelection(0)) are merged with the new page, so the presenter sorts the
     * combined list; otherwise only the new list is sorted.
     */
    override fun showContactList(contacts: ContactListVO) {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        if(loadingMore){
            loadingMore = false

            //列表加载更多
            val finalResults: MutableList<ContactItem> = mAdapter.updateSelection(0)
            finalResults.addAll(contacts.list)
            presenter?.sortContactItems(finalResults)
        }
        else{
            presenter?.sortContactItems(contacts.list)
        }
    }

    /**
     * On tab 1, every contact and each of its numbers is marked selected, and the contact
     * exported, before display.
     */
    override fun showSortedContactItems(it: MutableList<ContactItem>) {
        if (tabType == 1) {
            it.forEach { c ->
                c.isSelected = true
                c.isExported = true
                c.numberList.forEach { n ->
                    n.isSelected = true
                }
            }
        }

        // The loadingMore flag picks setContacts over replaceContacts.
        if(loadingMore){
            mAdapter.setContacts(it)
        }
        else{
            mAdapter.replaceContacts(it)
        }
    }

    override fun showTagList(p0: TagListVO) {
        mAdapter.setTags(p0.list)
    }

    override fun showLoading() {
        mAdapter.showLoading()
    }

    override fun hideLoading() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun showSortedContacts(list: MutableList<ContactItem>) {

    }

    /**
     * 显示联系人列表数据
     */
    fun refreshList(){
        // Nothing happens until a data source is set.
        if (dataSource == null) return
        val data = dataSource?.getContacts()
        if(data != null) {
            // Static data is shown at once and the spinner stopped; the presenter is not called.
            loadingMore = true
            mAdapter.replaceContacts(data)
            requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        else{
            // Reloads the first page with whatever text is in the search field. Tags are loaded
            // only when hasMore is true, which is the interface default.
            presenter?.loadContacts(false, "", requireView().findViewById<EditText>(R.id.search).text.toString())
            //load tags
            if (dataSource?.hasMore() == true) {
                presenter?.loadTagList()
            }
        }
    }

    override fun initView() {
        super.initView()

        // This registration is paired with the unregister in onDestroyView. Both subscriber methods
        // use requireView, so they need the view to exist.
        EventBus.getDefault().register(this)

        //联系人检索
        requireView().findViewById<BarIndexView>(R.id.indexBarView).visibility = if (showIndex) View.VISIBLE else View.GONE

        //联系人列表
        val clickListener: TagContactAdapter.OnContactClickListener = object : TagContactAdapter.OnContactClickListener {
            override fun onContactClick(it: ContactItem) {
                LogUtils.w(it)
                dataSource?.onContactClick(it)
            }

            override fun onContactAction(telCode: String, item: ContactItem, tabType: Int): Int {
                LogUtils.w(item)
                // A null data source counts as 0. The returned code drives the follow-up: 2, or
                // Int.MAX_VALUE on an exported item, re-anchors the list; Int.MAX_VALUE on a
                // non-exported item nudges it. The same code is returned to the adapter.
                val selected = dataSource?.onNumberSelect(item, tabType) ?: 0
                if(selected == 2 || (selected == Int.MAX_VALUE && item.isExported)){

                    // keep the first visible contact in place once the list has changed
                    val tempList: MutableList<ContactItem> = mAdapter.updateSelection(0)
                    val pos = mLayoutManager.findFirstVisibleItemPosition()
                    // The re-scroll happens only when the clicked item is the first visible
                    // contact and has more than one number.
                    if (item == tempList[pos] && tempList[pos].numberList.size > 1) {
                        Choreographer.getInstance().postFrameCallbackDelayed({ mLayoutManager.scrollToPositionWithOffset(pos, 0) }, 30)
                    }
                }
                else if(selected == Int.MAX_VALUE && !item.isExported){
                    Choreographer.getInstance().postFrameCallbackDelayed({ nudgeRecyclerView() }, 30)
                }

                return selected
            }
        }

        // The selected count is read once, here; later changes in the data source do not reach the
        // adapter through this call.
        mAdapter = TagContactAdapter(getBaseActivity(), clickListener, dataSource?.getSelectedCount() ?: 0)

        // empty-list hint depends on the user's role
        val role = TextrApplication.instance().cacheDaoManager.handShaking.role
        // Only the exact value "Owner" selects the owner hint; any other role, null included, gets
        // the member hint.
        val isOwner = role == "Owner"
        LogUtils.w(isOwner)
        if (isOwner) {
            mAdapter.setEmptyData(ResourceUtils.loadString(R.string.contacts_empty_owner))
        }
        else {
            mAdapter.setEmptyData(ResourceUtils.loadString(R.string.contacts_empty_member))
        }

        // The tag click listener is set only when the data source provides one.
        val tagDatasource = dataSource?.getTags()
        if(tagDatasource != null){
            mAdapter.setTagClickListener(tagDatasource)
        }

        // The layout manager is kept in a field because scrolling, index jumps and paging all
        // query it directly.
        mLayoutManager = WrapContentLinearLayoutManager(getBaseActivity())
        requireView().findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(GroupHeaderDecoration(mAdapter))
        requireView().findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        requireView().findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mAdapter

        requireView().findViewById<EditText>(R.id.search).hint = ResourceUtils.loadString(R.string.search_contacts_hint)
    }

    /**
     * Stays null until setDataSource; while it is null, refreshList does nothing and the adapter
     * starts with a selected count of 0.
     */
    private var dataSource: ContactDataSource? = null
    /**
     * Value 1 pre-selects incoming contacts in showSortedContactItems, and value 2 triggers the
     * redraw nudge in selectTab.
     */
    private var tabType = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReLoadContactEvent(event: ContactReloadEvent) {
        // The spinner is turned on here because refreshList never starts it itself.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refreshList()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreHandShakingConfig(vo: HandShakingVO) {
        LogUtils.w(vo)
        val role: Boolean = (vo.role == "Owner")
        if (role) {
            mAdapter.setEmptyData(ResourceUtils.loadString(R.string.contacts_empty_owner))
        }
        else {
            mAdapter.setEmptyData(ResourceUtils.loadString(R.string.contacts_empty_member))
        }
        refreshList()
    }
}
