package com.bribeza.ui.fragment

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.SmsListAdapter
import adapters.SimpleTextWatcher
import app.base.BaseMvpFragment
import app.event.RefreshEvent
import app.event.RoomRemovedEvent
import com.bribeza.R
import com.bribeza.bean.MessageInfoVO
import com.bribeza.bean.SmsVOList
import com.bribeza.mvpframework.presenter.SmsPresenter
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import views.SmsView

/**
 * The messages tab: the conversations of the current team, newest first, with a search field and
 * the missed-call count. A row opens its chat room.
 */
class SmsListFragment : BaseMvpFragment<SmsPresenter>(), SmsView, SmsListAdapter.SmsListListener {

    private lateinit var adapter: SmsListAdapter

    override fun getLayoutId() = R.layout.fragment_sms_list

    override fun createPresenter(): SmsPresenter {
        val smsPresenter = SmsPresenter(getBaseActivity())
        smsPresenter.attachView(this)
        return smsPresenter
    }

    override fun onInit() {
        super.onInit()
        // Registration lasts until onDestroy, not onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        adapter = SmsListAdapter(getBaseActivity(), this)
        val list = getRootView().findViewById<RecyclerView>(R.id.smsList)
        list.layoutManager = WrapContentLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false)
        list.adapter = adapter
    }

    override fun initData() {
        getRootView().findViewById<EditText>(R.id.searchSms).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // An empty query goes back to the whole list.
                val q = s?.toString()?.trim() ?: ""
                if (FormatUtils.isEmpty(q)) {
                    getPresenter()?.loadLocateSmsOnStart()
                } else {
                    getPresenter()?.searchSms(q)
                }
            }
        })
    }

    /**
     * Every time the tab is shown: the local rooms, then the server's changes, and the missed-call
     * count.
     */
    override fun onShown() {
        super.onShown()
        getPresenter()?.loadLocateSmsOnStart()
        getPresenter()?.loadMissCallCount()
    }

    override fun showSmsList(list: SmsVOList, isSearch: Boolean) {
        adapter.loadSmsList(list.list.toMutableList())
    }

    override fun showMissCallCount(count: Int) {
        val view = getRootView().findViewById<TextView>(R.id.missCallCount)
        view.visibility = if (count > 0) View.VISIBLE else View.GONE
        view.text = String.format(ResourceUtils.loadString(R.string.missed_call_count), count)
    }

    override fun onUnreadChanged(unreadCount: Int) {
    }

    /**
     * The list has no spinner of its own: SmsPresenter calls showLoading when a load starts and
     * hideLoading once the rows are shown, so neither opens the loading dialog here.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /** A new message for any room: the list is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyNewMessageEvent(msg: MessageInfoVO) {
        getPresenter()?.loadLocateSmsOnStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyRefreshEvent(event: RefreshEvent) {
        getPresenter()?.loadLocateSmsOnStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyRoomRemovedEvent(event: RoomRemovedEvent) {
        getPresenter()?.loadLocateSmsOnStart()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
