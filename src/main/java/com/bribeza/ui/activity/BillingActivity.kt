/*
 * Shows one month's billing records as a paged list, with closing and opening balances. The date
 * picker, pull-to-refresh, resume from background, scrolling near the end and a delayed frame
 * check all call the presenter's loadBillingData(date, nextPage). Results come back through
 * showBillingData. Their shared state is date, the nextPage cursor, hasMore and loadingMore.
 * loadingMore decides whether a page is appended or replaces the list, and hasMore stops further
 * requests once a short page or an empty cursor arrives.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.view.Choreographer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import adapter.CheckListAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.BillVO
import com.bribeza.bean.ListVO
import com.bribeza.mvpframework.presenter.BillListPresenter
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.MyRecyclerView
import com.bribeza.widget.MySwipeRefreshLayout
import com.bribeza.widget.MyTextView
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.DatePickerPopupWindow
import app.view.BillView
import dialogs.CustomPopupWindow as PopupManager

class BillingActivity : BaseMvpActivity<BillListPresenter>(), BillView {

    //region properties

    private val adapter = CheckListAdapter<BillVO>(this@BillingActivity, CheckListActivity.Type.Billing)

    /**
     * Month sent with every load; starts as StringUtils.currentYearMonth() and is replaced when
     * the picker returns a date.
     */
    private var date = StringUtils.currentYearMonth()

    /**
     * Cursor from the last result, sent with the next request; set to empty when paging restarts
     * from the first page.
     */
    private var nextPage = ""

    private val layoutManager = WrapContentLinearLayoutManager(this@BillingActivity)

    var hasMore = true

    /**
     * True while an appended page is pending; showBillingData reads it to choose addItems over
     * setItems, then clears it.
     */
    var loadingMore = false

    private var frameCallback: BillFrameCallback? = null

    private val viewCache = mutableMapOf<Int, View>()

    //endregion properties

    //region methods

    override fun createPresenter(): BillListPresenter {
        // The presenter receives this activity both as its constructor argument and as its
        // attached view.
        return BillListPresenter(this@BillingActivity).also {
            it.attachView(this@BillingActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_billing
    }

    override fun bindBackButton() {
        super.bindBackButton()
        (getView(R.id.date) as MyTextView).setOnClickListener {
            PopupManager.show(DatePickerPopupWindow(this, object : DatePickerPopupWindow.DateSelectListener {
                override fun onDateSelected(date: String) {
                    (getView(R.id.date) as MyTextView).text = date
                    this@BillingActivity.date = date
                    hasMore = true
                    loadingMore = false
                    nextPage = ""

                    // Paging is reset before the request, so the new month's first page replaces
                    // the list instead of being appended.
                    getPresenter()?.loadBillingData(this@BillingActivity.date, nextPage)
                }

            }, this@BillingActivity.date))
        }
        val refreshLayout = getView(R.id.refreshLayout) as MySwipeRefreshLayout
        refreshLayout.setOnRefreshListener {
            // Refresh keeps the chosen month and asks again from the first page.
            nextPage = ""
            hasMore = true
            getPresenter()?.loadBillingData(date, nextPage)
        }
        val recyclerView = getView(R.id.recyclerView) as MyRecyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page when fewer than 5 items remain below the last visible one
                if (dy > 0 && (recyclerView.adapter?.itemCount
                                ?: 0) - layoutManager.findLastVisibleItemPosition() < 5) {
                    // The flags stop repeated scroll events from sending duplicate requests. For
                    // example, with 20 items and position 16 last visible, 20 − 16 = 4 is below 5
                    // and a load starts.
                    if (!loadingMore && hasMore) {
                        loadingMore = true
                        getPresenter()?.loadBillingData(date, nextPage)
                    }
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.account_billing)
        (getView(R.id.date) as MyTextView).text = date
        (getView(R.id.recyclerView) as MyRecyclerView).layoutManager = layoutManager
        (getView(R.id.recyclerView) as MyRecyclerView).setHasFixedSize(true)
        (getView(R.id.recyclerView) as MyRecyclerView).adapter = adapter
    }

    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        // Sends the stored nextPage unchanged; because loadingMore is false here, the returned
        // page replaces the adapter contents.
        getPresenter()?.loadBillingData(date, nextPage)
    }

    override fun showBillingData(result: ListVO<BillVO>) {
        (getView(R.id.refreshLayout) as MySwipeRefreshLayout).isRefreshing = false
        // Stored before the branches, because the empty-cursor check below and any following
        // request both read it.
        nextPage = result.nextPage
        if (result.list.isNotEmpty()) {
            // Scroll- or frame-triggered loads append. Any other load replaces the list and shows
            // the closing balance from the first record's afterBalance.
            if (loadingMore) {
                adapter.addItems(result.list)
            } else {
                adapter.setItems(result.list)
                (getView(R.id.endBalance) as TextView).visibility = View.VISIBLE
                (getView(R.id.endBalanceTag) as TextView).visibility = View.VISIBLE
                // A leading minus is moved before the dollar sign, so a value formatted as "-X"
                // shows as "-$X" and anything else shows as "$X".
                val eb = StringUtils.formatFourDecimalsFromString(result.list.first().afterBalance)
                if (eb.startsWith("-")) {
                    (getView(R.id.endBalance) as TextView).text = "-$${eb.substring(1)}"
                } else {
                    (getView(R.id.endBalance) as TextView).text = "$$eb"
                }
            }
            // Any page whose size is not exactly 20 records is treated as the last one.
            if (result.list.size != 20) {
                hasMore = false
            }
            // An empty cursor also ends paging and shows the opening balance from the last loaded
            // record's beforeBalance; the opening balance stays hidden while later pages remain.
            if (StringUtils.isEmpty(nextPage)) {
                hasMore = false
                (getView(R.id.startBalanceHolder) as RelativeLayout).visibility = View.VISIBLE
                val sb = StringUtils.formatFourDecimalsFromString(result.list.last().beforeBalance)
                if (sb.startsWith("-")) {
                    (getView(R.id.startBalance) as TextView).text = "-$${sb.substring(1)}"
                } else {
                    (getView(R.id.startBalance) as TextView).text = "$$sb"
                }
            } else {
                (getView(R.id.startBalanceHolder) as RelativeLayout).visibility = View.GONE
            }
            // Each non-empty page schedules one check 300 ms later. If another page arrives first,
            // the field is overwritten, but the earlier callback is not cancelled and still runs.
            frameCallback = BillFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {
            // An empty appended page leaves the list as it is; an empty first page clears it and
            // hides every balance view.
            if (!loadingMore) {
                adapter.setItems(result.list)
                (getView(R.id.endBalance) as TextView).visibility = View.GONE
                (getView(R.id.endBalanceTag) as TextView).visibility = View.GONE
                (getView(R.id.startBalanceHolder) as RelativeLayout).visibility = View.GONE
            }
        }
        // Cleared after every result, including empty ones, so the next scroll can request again.
        loadingMore = false
    }

    /**
     * Caches each found view by id; an id that findViewById cannot resolve is not cached and is
     * looked up again on every call.
     */
    private fun getView(resId: Int): View? = if (viewCache[resId] != null) {
        viewCache[resId]
    } else {
        findViewById<View>(resId)?.also { viewCache[resId] = it }
    }

    //endregion methods

    //region inner class

    // Loads the next page when the whole list fits on screen, since no scroll will trigger it
    inner class BillFrameCallback : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val adapter = (getView(R.id.recyclerView) as MyRecyclerView).adapter!!
            // Both the first and the last item must be fully visible, meaning the list fits
            // without scrolling. loadingMore is set so that the result is appended.
            if (hasMore && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                loadingMore = true
                getPresenter()?.loadBillingData(date, nextPage)
            }
            // Drops the reference once this one-shot callback has run.
            frameCallback = null
        }

    }
    //endregion inner class

    companion object {

        /**
         * Opens the screen through BaseActivity.startForResultCode.
         */
        fun launch(activity: BaseActivity) {
            activity.startForResultCode(Intent(activity, BillingActivity::class.java))
        }

    }

}
