/*
 * Shows one history list (calls, SMS, subscriptions or team members) in a swipe-to-refresh
 * RecyclerView and pages through it month by month. The Type sent in the start bundle picks the
 * presenter in createPresenter and the adapter and title in initViews. Each page arrives in
 * checkSubscribeList. The fields date, nextPage and hasMore are one shared paging cursor:
 * refreshes reset it, the scroll listener and LoadMoreFrame read it to ask for more, and
 * checkSubscribeList moves it forward. isLoadingMore decides whether a page is appended or
 * replaces the rows, and hideLoading clears it.
 */
package com.bribeza.ui.activity

import adapter.CheckListAdapter as HistoryListAdapter
import adapters.Callback2
import adapters.Callback3
import android.content.Intent
import android.os.Bundle
import android.view.Choreographer
import androidx.recyclerview.widget.RecyclerView
import app.preview.AlertDialogBuilder2
import app.view.SubscribeView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.Call
import com.bribeza.bean.ListVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.SubscribeVO
import com.bribeza.bean.Subscription
import com.bribeza.mvpframework.presenter.CallListPresenter
import com.bribeza.mvpframework.presenter.ContactListPresenter
import com.bribeza.mvpframework.presenter.ServicePresenter
import com.bribeza.mvpframework.presenter.SmsListPresenter
import com.bribeza.mvpframework.presenter.VirtualPhoneSubscribePresenter as SubscriptionHistoryListPresenter
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.WrapContentLinearLayoutManager
import java.text.ParseException
import app.log.Logger

class CheckListActivity : BaseMvpActivity<ServicePresenter>(), SubscribeView {
    /**
     * Set while a scroll- or frame-triggered request is pending; checkSubscribeList appends rows
     * when it is true and replaces them when it is false.
     */
    var isLoadingMore = false
    lateinit var mLayoutManager: WrapContentLinearLayoutManager
    private var type: Type = Type.Call
    private var frameCallback: LoadMoreFrame? = null
    /**
     * Year-month being paged; it starts at the current month and only moves to earlier months.
     */
    var date: String = FormatUtils.currentYearMonth()
        private set
    /**
     * Cursor inside the month in date; an empty string asks for that month's first page.
     */
    var nextPage = ""
        private set
    /**
     * Turns false once paging reaches the oldest allowed month, which stops the scroll listener
     * from requesting.
     */
    var hasMore = true
        private set

    /**
     * Resets the cursor to the first page of the current month; isLoadingMore stays false, so the
     * result replaces the list instead of appending.
     */
    private fun refreshData(activity: CheckListActivity) {
        activity.date = FormatUtils.currentYearMonth()
        nextPage = ""
        hasMore = true
        getPresenter()?.showMessage(date, nextPage)
    }

    override fun bindBackButton() {
        super.bindBackButton()
        val refreshLayout = findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { refreshData(this) }
        val recyclerView = findViewById<MyRecyclerView>(R.id.recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger loading.
                if (dy > 0) run {
                    // load the next page when fewer than 5 items remain below the last visible one
                    if ((recyclerView.adapter?.itemCount ?: 0) - mLayoutManager.findLastVisibleItemPosition() < 5)
                        // onScrolled fires on every scroll step, so isLoadingMore blocks a second
                        // request while one is in flight; hideLoading clears it.
                        if (!isLoadingMore&&hasMore) {
                            isLoadingMore = true
                            getPresenter()?.showMessage(date, nextPage)
                        }
                }
            }
        })
    }
    override fun initViews() {
        super.initViews()
        mLayoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Each type builds an adapter for its own element type; Billing sets no adapter, and
        // createPresenter rejects that type too.
        when (type) {
            Type.Sms -> {
                getStatusBar()?.text = ResourceUtils.loadString(R.string.title_message_history)
                val checkListAdapter = HistoryListAdapter<SmsVO>(this, type)
                checkListAdapter.setSmsListener(object : Callback2<SmsVO> {})
                findViewById<MyRecyclerView>(R.id.recyclerView).adapter = checkListAdapter
            }
            Type.Call -> {
                getStatusBar()?.text = ResourceUtils.loadString(R.string.title_call_history)
                val checkListAdapter = HistoryListAdapter<Call>(this, type)
                checkListAdapter.setCallListener(object : Callback2<Call> {})
                findViewById<MyRecyclerView>(R.id.recyclerView).adapter = checkListAdapter
            }
            Type.Subscription -> {
                getStatusBar()?.text = ResourceUtils.loadString(R.string.title_subscriptions)
                val checkListAdapter = HistoryListAdapter<Subscription>(this, type)
                checkListAdapter.setReSubListener(object : Callback3<Subscription> {
                    override fun onCallback(vo: Subscription): Int {
                         // Resubscribing only happens when the presenter is the subscription
                         // presenter; the returned 0 does not depend on whether a request was
                         // sent.
                         val p = getPresenter()
                        if (p is SubscriptionHistoryListPresenter) {
                            showLoading()
                            p.reSubscribeVirtualPhone(vo)
                        }
                        return 0
                    }
                })
                findViewById<MyRecyclerView>(R.id.recyclerView).adapter = checkListAdapter
            }
            Type.TeamMember -> {
                getStatusBar()?.text = ResourceUtils.loadString(R.string.title_team_member_records)
                val checkListAdapter = HistoryListAdapter<Any>(this, type)
                findViewById<MyRecyclerView>(R.id.recyclerView).adapter = checkListAdapter
            }
            Type.Billing -> Unit
        }
    }
    /**
     * The first request shows the loading indicator and asks for the current month's first page.
     */
    override fun initData() {
        super.initData()
        showLoading()
        getPresenter()?.showMessage(date, nextPage)
    }

    /**
     * After the hint dialog is shown, the list reloads from the current month's first page, the
     * same reset that refreshData does.
     */
    override fun showSubscribe(result: SubscribeVO) {
        AlertDialogBuilder2(this)
            .setMessage(result.subHint)
            .setPositiveButtonRes(R.string.button_understood)
            .show()
            .show()
         date = FormatUtils.currentYearMonth()
         nextPage = ""
         hasMore = true
        getPresenter()?.showMessage(date, nextPage)
    }

    @Throws(ParseException::class)
    override fun<T> checkSubscribeList(result: ListVO<T>): Boolean {
        // The cast is unchecked, so T must match the element type of the adapter built in
        // initViews for this Type.
        val adapter = findViewById<MyRecyclerView>(R.id.recyclerView).adapter as HistoryListAdapter<T>
        nextPage = result.nextPage
        if (!result.list.isEmpty()) {
            if (isLoadingMore) {
                adapter.addItems(result.list)
            } else {
                adapter.setItems(result.list)
            }
            // a short page means this month is exhausted: step back a month, at most 3 months back
            if (result.list.size != 20) {
                // For team members, an empty cursor after a short page ends the list here without
                // moving date.
                if (FormatUtils.isEmpty(nextPage)&&type==Type.TeamMember) {
                    hasMore=false
                    return true
                }
                // Moves to the previous month only while date is still later than the month three
                // back; once date reaches it, paging stops.
                if (FormatUtils.shiftMonth(FormatUtils.currentYearMonth(),3)<date){
                    date=FormatUtils.getPreviousMonth(date)
                    nextPage=""
                }else{
                    hasMore=false
                    return true
                }
            }
            // The check is delayed 300 ms so it runs after the new rows are laid out and can see
            // whether they fill the screen.
            frameCallback=LoadMoreFrame()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {
            // An empty page jumps straight to the previous month and requests again, returning
            // false; isLoadingMore is left as it was.
            if (FormatUtils.shiftMonth(FormatUtils.currentYearMonth(),3)<date){
                date = FormatUtils.getPreviousMonth(date)
                nextPage = ""
                getPresenter()?.showMessage(date, nextPage)
                return false
            }else {
                // Nothing came back and nothing is shown, so the adapter gets an empty list.
                if (adapter.isEmpty) {
                    adapter.setItems(ArrayList())
                }else if (FormatUtils.shiftMonth(FormatUtils.currentYearMonth(),3)==date&&result.list.size==0){
                    hasMore=false
                }
            }
        }
        return true
    }

    /**
     * Stops the refresh spinner and clears isLoadingMore, which lets the scroll listener start the
     * next request.
     */
    override fun hideLoading() {
        super.hideLoading()
        val srl = findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        if (srl.isRefreshing()) {
            srl.isRefreshing = false
        }
        isLoadingMore = false
    }

    // loads more when the whole list fits on screen, since no scroll event would trigger it
    inner class LoadMoreFrame:Choreographer.FrameCallback{
        /**
         * Requests more only when every row is visible: for example, with 7 rows, position 0 is
         * the first visible row and position 6 is fully visible. frameCallback is cleared
         * afterwards so onDestroy does not try to remove a callback that has already run.
         */
        override fun doFrame(frameTimeNanos: Long) {
            if (findViewById<MyRecyclerView>(R.id.recyclerView).adapter.let { adapter->
                    mLayoutManager.findLastCompletelyVisibleItemPosition() == adapter!!.itemCount - 1 &&
                            mLayoutManager.findFirstVisibleItemPosition() == 0
                }){
                isLoadingMore = true
                getPresenter()?.showMessage(date, nextPage)
            }
            frameCallback=null
        }
    }

    /**
     * A callback still pending would otherwise run after destruction and touch this activity's
     * views.
     */
    override fun onDestroy() {
        if (frameCallback!=null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            frameCallback=null
        }
        super.onDestroy()
    }

    /**
     * Errors are only logged through Logger.d.
     */
    override fun onErrorReceived(throwable: Throwable, errorCode: Int, message: String) {
        Logger.d(throwable)
    }

    override fun getLayoutId(): Int = R.layout.activity_refresh_list
    override fun requiresBundle(): Boolean = true
    override fun createPresenter(): ServicePresenter {
        // type is assigned here, so initViews sees the right list type only if createPresenter
        // runs before it.
        type = requiredBundle.getSerializable("-history_type-") as Type
        when(type){
            Type.Sms -> return SmsListPresenter(this).also { it.attachView(this) }
            Type.Call -> return CallListPresenter(this).also{ it.attachView(this)}
            Type.TeamMember -> return ContactListPresenter(this).also{it.attachView(this)}
            // Any type without a presenter, such as Billing, throws IllegalArgumentException.
            Type.Subscription -> return SubscriptionHistoryListPresenter(this).also { it.attachView(this) }
            else -> throw IllegalArgumentException()
        }
    }

    companion object {
        /**
         * The bundle key must match the one createPresenter reads.
         */
        fun start(activity: BaseActivity, type: Type) {
            val i = Intent(activity, CheckListActivity::class.java)
            val b = Bundle()
            b.putSerializable("-history_type-", type)
            i.putExtras(b)
            activity.startForResultCode(i)
        }
    }

    /**
     * Values travel through the start bundle as Serializable.
     */
    enum class Type{
        Call,Subscription,Sms,TeamMember,Billing
    }
}
