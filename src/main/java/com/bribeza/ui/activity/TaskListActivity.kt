/*
 * Shows tasks paged month by month through TaskListPresenter, filtered locally by the search box
 * and refreshed by a ten-second poll. checkTasks stores each page's token and passes the page to
 * applyTaskList, which replaces or appends, steps currentDate back a month when a month is empty,
 * and may post LoadMoreFrameCallback when the list does not fill the screen. The scroll listener,
 * the frame callback and the poll share the loading, hasMore, currentDate and nextPage fields, and
 * hideLoading clears loading when a request ends. onResume resets paging, restarts the poll and
 * requests the first page.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.TypedValue
import android.view.Choreographer
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.coorchice.library.SuperTextView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2
import com.bribeza.bean.TaskVO
import com.bribeza.mvpframework.presenter.TaskListPresenter
import com.bribeza.utils.ColorDividerItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import adapter.TaskAdapter
import adapters.Callback
import adapters.SimpleTextWatcher
import app.view.TaskView2
import app.text.KeywordMatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.recycler_view.*
import java.util.concurrent.TimeUnit

@SuppressLint("Registered")
class TaskListActivity : BaseMvpActivity<TaskListPresenter>(), TaskView2 {
    /**
     * Pending fit-to-screen check posted by applyTaskList; the callback sets it back to null after
     * it runs.
     */
    private var frameCallback: LoadMoreFrameCallback? = null
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager
    private lateinit var mAdapter: TaskAdapter

    /**
     * Subscription of the polling interval started in onResume, kept so onPause, onResume and
     * onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * True while a page or poll request is in flight, which stops the scroll listener from asking
     * again; it also makes applyTaskList append instead of replace.
     */
    private var loading = false

    /**
     * Cleared once paging reaches the limit month with no further page; reset to true in onResume.
     */
    private var hasMore = true

    /**
     * Month whose tasks are being paged; starts at the current month and moves back with
     * getPreviousMonth.
     */
    private var currentDate = StringUtils.currentYearMonth()

    /**
     * Page token within currentDate; an empty string asks for the month's first page.
     */
    private var nextPage: String = ""


    companion object Launcher {
        /**
         * Opens the list with no extras.
         */
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, TaskListActivity::class.java)
            activity.startActivity(intent)
        }
    }


    override fun createPresenter(): TaskListPresenter {

        val presenter = TaskListPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun initListeners() {
        super.initListeners()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolling checks for more pages.
                if (dy > 0) {
                    //dy是手指向上移动
                    // item总数 - 屏幕可见 = 底部剩余未展示的item数量
                    val totalItemCount = recyclerView!!.adapter?.itemCount ?: 0
                    val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                    // Example: with 30 items and the last visible at position 26, 4 remain, which
                    // is below 5 and triggers the next page.
                    val willItemCount = totalItemCount - lastVisibleItem
                    //它小于5的时候加载下一页的数据
                    if (willItemCount < 5) {
                        // While search text is present the adapter shows a filtered subset, so its
                        // end says nothing about the end of the data and paging is paused.
                        if (!StringUtils.isEmpty(search.text.toString()))
                            return
                        if (!loading && hasMore) {
                            //控制加载数据标识值
                            loading = true
                            presenter?.loadTaskList(currentDate, nextPage)

                        }
                    }
                }

            }
        })


        search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Filtering works on the tasks already loaded; no request is made.
                mAdapter.filter(s.toString())
            }
        })
    }

    override fun initViews() {
        super.initViews()

        more.visibility = View.VISIBLE
        more.setDrawable(R.drawable.ic_add_file)
        more.setDrawableHeight(ResourceUtils.getPixelSize(R.dimen.dp_24))
        more.setStateDrawableMode(SuperTextView.DrawableMode.TOP)
        more.text = ResourceUtils.loadString(R.string.add_text)
        more.setPadding(0, ResourceUtils.getPixelSize(R.dimen.dp_24), 0, 0)
        more!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getPixelSize(R.dimen.dp_16).toFloat())
        more!!.gravity = Gravity.CENTER_HORIZONTAL // 水平居中

        more.setOnClickListener {
            SendMessageGroupActivity.launch(this, SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
        }

        title_text.visibility = View.VISIBLE
        title_text.text = ResourceUtils.loadString(R.string.subscription_task)

        mLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)
        // Tapping a task opens CowsOnDiscountActivity with the task under the "TaskVO" key.
        recyclerView.adapter = TaskAdapter(this, object : Callback<TaskVO> {
            override fun call(task: TaskVO) {
                LogUtils.w(task)
                val bundle = Bundle()
                bundle.putParcelable("TaskVO", task)
                CowsOnDiscountActivity.start(this@TaskListActivity, bundle)
            }
        }).also { mAdapter = it }
        recyclerView.addItemDecoration(ColorDividerItemDecoration(this, 0, 2, ResourceUtils.loadColor(R.color.white_grey)))

    }

    override fun getLayoutId(): Int {
        return R.layout.recycler_view
    }


    /**
     * Merges refreshed tasks into the displayed list: each displayed task whose _id matches a new
     * one is replaced in its slot, so order is kept and new tasks with no match are not added.
     * Returns true.
     */
    override fun showTaskList(vo: TaskListVO2): Boolean {
        LogUtils.w(vo.taskList.size)
        LogUtils.w(vo)
        val newTasks = vo.taskList
        // The adapter's display list is edited in place, so notifyDataSetChanged below is what
        // makes the change visible.
        val tasks: MutableList<TaskVO> = mAdapter.getDisplayList()
        var j = 0
        while (j < newTasks.size) {
            var i = 0
            while (i < tasks.size) {

                if (tasks[i]._id == newTasks[j]._id) {
                    tasks[i] = newTasks[j]
                }
                i++
            }
            j++
        }
        mAdapter.notifyDataSetChanged()

        return true
    }

    /**
     * Applies one page to the adapter and decides what loads next; returns false only when it has
     * just requested the previous month because this month came back empty.
     */
    private fun applyTaskList(vo: TaskListVO): Boolean {
        val list = vo.list
        // A keyword search forces append mode so the page is added to what is shown rather than
        // replacing it.
        if (KeywordMatcher.isKeyword(search.text.toString())) {
            loading = true
        }
        // Replaces the list on a fresh load; appends when loading was set by a scroll, a poll or a
        // keyword.
        if (list.isNotEmpty())
            when {
                !loading -> {
                    mAdapter.setTasks(list)
                }
                else -> {
                    mAdapter.addTasks(list)
                }
            }
        else {
            // An empty month is skipped while currentDate is still after the limit month that
            // shiftMonth derives from the current month and 3: the previous month is then
            // requested from its first page.
            if (StringUtils.shiftMonth(StringUtils.currentYearMonth(), 3) < currentDate) {
                currentDate = StringUtils.getPreviousMonth(currentDate)
                nextPage = ""
                presenter?.loadTaskList(currentDate, nextPage)
                return false
            } else if (mAdapter.isListEmpty()) {
                mAdapter.setTasks(ArrayList())
                return true
            }

            val currentMonth = StringUtils.currentYearMonth()
            val limitYear = StringUtils.shiftMonth(currentMonth, 3)
            // Paging ends only when the empty month is exactly the limit month.
            if (limitYear == currentDate && list.size == 0) {
                hasMore = false
            }
            return true
        }
        // A full page holds 20 tasks; on a shorter page the token decides: a keyword token is
        // kept, while an empty one moves to the previous month or, at the limit month, ends paging
        // without posting the frame check.
        if (list.size != 20) {
            if (KeywordMatcher.isKeyword(vo.nextPage)) {
                nextPage = vo.nextPage
            } else if (StringUtils.isEmpty(vo.nextPage)) {
                if (StringUtils.shiftMonth(StringUtils.currentYearMonth(), 3) < currentDate) {
                    nextPage = ""
                    currentDate = StringUtils.getPreviousMonth(currentDate)
                } else {
                    hasMore = false
                    return true
                }
            }
        }
        // After 300 ms the callback checks whether the list fits the screen; if it does no scroll
        // can occur, so it requests the next page itself.
        frameCallback = LoadMoreFrameCallback()
        Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        return true
    }


    override fun checkTasks(vo: TaskListVO): Boolean {
        LogUtils.w(vo.list.size)
        LogUtils.w(vo)
        // The token is stored before applyTaskList so its branches and later loads use this page's
        // value.
        nextPage = vo.nextPage
        return applyTaskList(vo)
    }


    inner class LoadMoreFrameCallback internal constructor() : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val adapter = recyclerView.adapter!!
            // Both ends being completely visible means every item fits on screen, for example 3
            // items on a tall screen.
            if (mLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1) {
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    // Search filtering pauses paging, as in the scroll listener.
                    if (!StringUtils.isEmpty(search.text.toString())) {
                        return
                    }
                    loading = true
                    presenter?.loadTaskList(currentDate, nextPage)
                }
            }
            frameCallback = null
        }
    }


    fun setDisposable(b: Disposable) {
        this.disposable = b
    }

    override fun hideLoading() {
        super.hideLoading()
        // The request has ended, so scrolling may start the next one.
        loading = false
    }


    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    override fun onPause() {
        super.onPause()
        setPaused(true)
        loading = false
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        setPaused(false)
        loading = false

        // Disposing the previous poll first keeps onResume from leaving two intervals running.
        if (disposable != null) {
            disposable!!.dispose()
            this.disposable = null
        }
        // Paging restarts from the current month each time the screen resumes.
        currentDate = StringUtils.currentYearMonth()
        hasMore = true

        // 轮询
        Observable.interval(10, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        setDisposable(d)
                    }

                    override fun onNext(aLong: Long) {
                        // 后台暂停 无需任务状态更新
                        if (isPaused())
                            return
                        // 数据为空 跳过
                        if (mAdapter.isListEmpty())
                            return
                        // 遍历列表 寻找待更新状态的任务
                        val ids = StringBuffer()
                        val list: MutableList<TaskVO> = mAdapter.getDisplayList()
                        for (task in list) {
                            if (task.status != 3) {
                                ids.append(task._id).append(",")
                            }
                        }
                        if (ids.isNotEmpty()) {
                            LogUtils.d(ids.toString())
                            // 开始后台加载数据
                            loading = true
                            // Setting loading blocks scroll paging until hideLoading; the first
                            // displayed task's createTime is sent along with the ids.
                            presenter?.loadTaskListByIds(ids.substring(0, ids.length - 1), list[0].createTime)
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e(e)
                    }

                    override fun onComplete() {}
                })
        // An empty page token asks for the first page of the current month.
        presenter?.loadTaskList(currentDate, "")
    }

    /**
     * Errors are only logged here.
     */
    override fun onErrorReceived(throwable: Throwable, i: Int, message: String) {
        LogUtils.e(throwable)
    }

}
