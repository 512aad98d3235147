/*
 * Shows the subtasks of one task in a paged list with status filter tabs, and reloads it every ten
 * seconds until the task reports status 3. initViews reads the TaskVO from the bundle and builds
 * the tab strip and the list, then initData starts polling. Polling, pull-to-refresh and tab
 * clicks all reset the cursor and ask the presenter for a first page, while scrolling near the end
 * asks for nextPage with isLoading set. showSubTasks reads that flag to choose between appending
 * and replacing, so nextPage, isLoading and statusFilter are state shared by every load path.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.SubTaskView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.SubTaskListVO
import com.bribeza.bean.TabVO
import com.bribeza.bean.TaskVO
import com.bribeza.mvpframework.presenter.SubTaskPresenter
import com.bribeza.utils.ColorDividerItemDecoration
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import adapter.SubTaskAdapter
import recycler.BaseRecyclerAdapter
import viewholder.ViewHolder
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_subtask_list.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Implements SubTaskView so the presenter made in createPresenter can push results into
 * showSubTasks and hideLoading.
 */
@SuppressLint("Registered")
class TaskDetailActivity : BaseMvpActivity<SubTaskPresenter>(), SubTaskView {


    /**
     * Kept as a field because scroll paging reads its last visible position and showSubTasks
     * scrolls it back to the top after a replace.
     */
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager

    private lateinit var mAdapter: SubTaskAdapter

    /**
     * Assigned in initViews; its _id and createTime go into every list request, so it must be set
     * before polling, refresh or scrolling can call the presenter.
     */
    private lateinit var taskVO: TaskVO
    /**
     * True only while a scroll-triggered page is pending; showSubTasks appends when it is set and
     * replaces the list otherwise.
     */
    private var isLoading: Boolean = false
    /**
     * The polling subscription, stored from onSubscribe and disposed once the task is finished or
     * the activity is destroyed.
     */
    private var disposable: Disposable? = null

    /**
     * Paging cursor taken from each response; an empty value asks for the first page.
     */
    private var nextPage = ""
    /**
     * Status of the tab last clicked, sent with every request; the empty value is the "all" tab.
     */
    private var statusFilter = ""

    /**
     * Tab backgrounds are built once in initViews and reused by every tab bind, one normal and one
     * selected drawable per status.
     */
    private val emptyTabNormal = GradientDrawable()
    private val emptyTabSelected = GradientDrawable()
    private val tab1Normal = GradientDrawable()
    private val tab0Normal = GradientDrawable()
    private val tab2Normal = GradientDrawable()
    private val tab3Normal = GradientDrawable()
    private val tab1Selected = GradientDrawable()
    private val tab0Selected = GradientDrawable()
    private val tab2Selected = GradientDrawable()

    override fun requiresBundle(): Boolean = true

    // 每 10 秒轮询刷新子任务列表
    private fun startPolling() {

        // An initial delay of 0 makes the first tick fire at once, so the first page loads as soon
        // as polling starts and again every 10 seconds after that.
        Observable
                .interval(0, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(disposable: Disposable) {
                        // Keeping the handle lets showSubTasks and onDestroy cancel the interval.
                        setPollingDisposable(disposable)
                    }

                    override fun onNext(t: Long) {
                        LogUtils.d("onNext $t")

                        // Each tick resets the cursor, so any pages appended by scrolling are
                        // replaced by a fresh first page of the current filter.
                        loadFirstPage()
                    }

                    override fun onError(e: Throwable) {
                        // Under the Rx contract the stream ends after an error, so polling stops
                        // and is not restarted.
                        LogUtils.e(e)
                    }

                    override fun onComplete() {


                    }

                })

    }

    fun setPollingDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun hasToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subtask_list
    }


    /**
     * Clearing isLoading is what makes showSubTasks replace the list instead of appending to it.
     */
    private fun loadFirstPage() {
        nextPage = ""
        isLoading = false
        getPresenter()?.loadSubTaskList(statusFilter, taskVO._id, taskVO.createTime, nextPage)
    }

    override fun bindBackButton() {
        super.bindBackButton()


        // Pull-to-refresh takes the same first-page path as a polling tick; hideLoading stops the
        // spinner.
        refreshLayout.setOnRefreshListener {
            loadFirstPage()
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // 向下滚动
                if (dy > 0) {

                    // 接近列表底部，开始加载下一页
                    if (mAdapter.itemCount - mLayoutManager.findLastVisibleItemPosition() < 5) {
                        // Paging needs both checks: with 25 items and the last visible position at
                        // 21, 25 - 21 = 4 < 5 and 25 > 20, so the next page is requested, while a
                        // list of 20 or fewer items never pages.
                        if (mAdapter.itemCount > 20) {
                            // 正在加载...
                            if (isLoading) {
                                return
                            }

                            // Set before the request so further scroll events return early until
                            // the response arrives, and so the response is appended.
                            isLoading = true

                            LogUtils.d("onScrolled  nextPage $nextPage")

                            getPresenter()?.loadSubTaskList(statusFilter, taskVO._id, taskVO.createTime, nextPage)
                        }


                    }
                }


            }

        })


    }

    override fun initViews() {
        super.initViews()

        // getParcelable returns null for a missing key, and casting null to TaskVO throws, so the
        // "TaskVO" extra from start is required.
        taskVO = getRequiredBundle().getParcelable<Parcelable>("TaskVO") as TaskVO

        title_text.visibility = View.VISIBLE
        title_text.text = ResourceUtils.loadString(R.string.title_subtasks)


        // The "all" tab starts selected and matches the empty statusFilter; each tab's status
        // string becomes the filter when it is clicked.
        val tagList: ArrayList<TabVO> = ArrayList()
        tagList.add(TabVO(select = true, status = ""))
        tagList.add(TabVO(select = false, status = "1"))
        tagList.add(TabVO(select = false, status = "0"))
        tagList.add(TabVO(select = false, status = "2"))

        // Every tab drawable shares the 8dp corner radius and a 2 px stroke; only the fill and
        // stroke colours differ per status and selection.
        emptyTabNormal.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        emptyTabNormal.setColor(ResourceUtils.loadColor(R.color.white))
        emptyTabNormal.setStroke(2, ResourceUtils.loadColor(R.color.textcolor_gray))

        emptyTabSelected.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        emptyTabSelected.setColor(ResourceUtils.loadColor(R.color.textcolor_gray))
        emptyTabSelected.setStroke(2, ResourceUtils.loadColor(R.color.textcolor_gray))


        tab1Normal.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab1Normal.setColor(ResourceUtils.loadColor(R.color.color_blue))
        tab1Normal.setStroke(2, ResourceUtils.loadColor(R.color.color_blue_dark))

        tab0Normal.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab0Normal.setColor(ResourceUtils.loadColor(R.color.warning_color))
        tab0Normal.setStroke(2, ResourceUtils.loadColor(R.color.warning_color_dark))

        tab2Normal.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab2Normal.setColor(ResourceUtils.loadColor(R.color.success_color))
        tab2Normal.setStroke(2, ResourceUtils.loadColor(R.color.success_color_dark))


        tab3Normal.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab3Normal.setColor(ResourceUtils.loadColor(R.color.error_color))
        tab3Normal.setStroke(2, ResourceUtils.loadColor(R.color.error_color_dark))

        tab1Selected.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab1Selected.setColor(ResourceUtils.loadColor(R.color.color_blue_disable))
        tab1Selected.setStroke(2, ResourceUtils.loadColor(R.color.color_blue_dark))

        tab0Selected.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab0Selected.setColor(ResourceUtils.loadColor(R.color.warning_color_disable))
        tab0Selected.setStroke(2, ResourceUtils.loadColor(R.color.warning_color_dark))


        tab2Selected.cornerRadius = ResourceUtils.getPixelSize(R.dimen.trt_radius_8dp).toFloat()
        tab2Selected.setColor(ResourceUtils.loadColor(R.color.success_color_disable))
        tab2Selected.setStroke(2, ResourceUtils.loadColor(R.color.success_color_dark))


        // Horizontal so the status tabs sit in one scrolling row above the list.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        tag_recycler_view.layoutManager = layoutManager

        tag_recycler_view.adapter = object : BaseRecyclerAdapter<TabVO>(
            this,
            R.layout.layout_task_status_tab_item,
            tagList
        ) {

            // Picks label, text colour and background from the tab's status and whether it is the
            // selected one.
            override fun convert(holder: ViewHolder, vo: TabVO, position: Int) {

                val button = holder.getView(R.id.tagText) as TextView
                // The status is stored on the view so the click listener can read it back as the
                // new filter.
                button.tag = vo.status

                when (vo.status) {

                    "" -> if (vo.select) {

                        button.text = ResourceUtils.loadString(R.string.text_task_status_all)
                        button.setTextColor(ResourceUtils.loadColor(R.color.white))
                        button.background = emptyTabSelected
                    } else {
                        button.text = ResourceUtils.loadString(R.string.text_task_status_all)
                        button.setTextColor(ResourceUtils.loadColor(R.color.textcolor_gray))
                        button.background = emptyTabNormal
                    }

                    "0" -> if (vo.select) {

                        button.text = ResourceUtils.loadString(R.string.text_task_status_wating)
                        button.setTextColor(ResourceUtils.loadColor(R.color.white))
                        button.background = tab0Selected
                    } else {
                        button.text = ResourceUtils.loadString(R.string.text_task_status_wating)
                        button.setTextColor(ResourceUtils.loadColor(R.color.warning_color_disable))
                        button.background = tab0Normal

                    }
                    "1" -> if (vo.select) {

                        button.text = ResourceUtils.loadString(R.string.text_task_status_runing)
                        button.setTextColor(ResourceUtils.loadColor(R.color.white))
                        button.background = tab1Selected
                    } else {
                        button.text = ResourceUtils.loadString(R.string.text_task_status_runing)
                        button.setTextColor(ResourceUtils.loadColor(R.color.color_blue_disable))
                        button.background = tab1Normal

                    }


                    "2" -> if (vo.select) {

                        button.text = ResourceUtils.loadString(R.string.text_task_status_finish)
                        button.setTextColor(ResourceUtils.loadColor(R.color.white))
                        button.background = tab2Selected

                    } else {
                        button.text = ResourceUtils.loadString(R.string.text_task_status_finish)
                        button.setTextColor(ResourceUtils.loadColor(R.color.success_color_disable))
                        button.background = tab2Normal

                    }
                    "3" -> {
                        button.text = ResourceUtils.loadString(R.string.text_task_status_complete)
                        button.setTextColor(ResourceUtils.loadColor(R.color.textcolor_green))
                        button.background = tab3Normal
                    }
                }

                // The flag lasts for one bind only: a click sets it and notifyDataSetChanged
                // redraws that tab as selected and clears it again, so the other tabs draw in
                // their normal style.
                vo.select = false

                button.setOnClickListener {

                    // The cursor is reset so the filtered request starts at page one. isLoading is
                    // cleared so the filtered first page replaces the list.
                    nextPage = ""
                    isLoading = false
                    vo.select = true
                    // The filter comes from the view tag set during bind, so it always matches the
                    // tab that was clicked.
                    statusFilter = it.tag as String
                    getPresenter()?.loadSubTaskList(statusFilter, taskVO._id, taskVO.createTime, nextPage)
                    notifyDataSetChanged()
                }


            }

        }


        // Stored in mLayoutManager so the scroll listener and showSubTasks use the same manager
        // the list draws with.
        mLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)

        mAdapter = SubTaskAdapter(this)
        recyclerView.adapter = mAdapter

        recyclerView.addItemDecoration(
            ColorDividerItemDecoration(
                this,
                0,
                2, ResourceUtils.loadColor(R.color.divider)
            )
        )
    }

    override fun createPresenter(): SubTaskPresenter {
        // Attached right away so results can reach this view as soon as polling issues its first
        // request.
        val presenter = SubTaskPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun initData() {


        // Polling issues the first load itself, so initData makes no separate request.
        startPolling()

    }

    override fun onDestroy() {
        // Disposing stops the ticks so loadFirstPage is not called after the views are gone.
        disposable?.dispose()
        disposable = null
        super.onDestroy()
    }

    override fun showSubTasks(it: SubTaskListVO) {
        // The cursor is stored before the branch, so the next scroll load asks for the page after
        // this one.
        nextPage = it.nextPage
        val list = it.list

        LogUtils.w(it)

        // Only a scroll-triggered page is appended; while a further page exists the next scroll may
        // ask for it. A first-page response replaces the list and returns to the top.
        if (isLoading) {
            // When nextPage is empty the flag stays true, so further scrolls return early until a
            // first-page load clears it.
            isLoading = nextPage.isEmpty()
            mAdapter.addSubTasks(list)

        } else {
            mAdapter.setSubTasks(list)
            // Returns to the top because the replaced list may be shorter than the old scroll
            // position.
            mLayoutManager.scrollToPosition(0)
        }

        // 任务全部完成，停止轮询
        if (it.task.status == 3) {
            LogUtils.d("全部完成")

            // Polling is not restarted after this, but pull-to-refresh and tab clicks can still
            // load pages.
            disposable?.let {
                it.dispose()
            }

            disposable = null

        }

    }

    override fun hideLoading() {
        super.hideLoading()


        // Stops the pull-to-refresh spinner once loading ends, so it does not stay visible
        // after the request.
        if (refreshLayout.isRefreshing) {
            // Loads not started by pull-to-refresh leave the spinner off, so this check skips the
            // call for them.
            refreshLayout.setRefreshing(false)
        }

    }

    companion object {
        /**
         * The options bundle must hold the TaskVO parcelable under "TaskVO", which initViews reads
         * and casts.
         */
        fun start(context: BaseActivity, options: Bundle) {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtras(options)
            context.startActivity(intent)
        }
    }

}
