/*
 * Shows one campaign task's delivery counts and status, and lets the user stop, resume or resend
 * it. Started through start with a bundle holding a TaskIdVO or TaskVO, initViews asks the
 * presenter to load the task, and showTask stores the result in task and binds every view.
 * showTask, showUpdatedTask and showSubTasks all use bindTaskStats and handleStatus, so any fresh
 * TaskVO refreshes the counters, the action button, the status label and the polling. While the
 * status is 1, 2 or 4, an Rx interval requests sub-tasks every ten seconds; status 3 or onDestroy
 * disposes it.
 */
package com.bribeza.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.preview.AlertDialogBuilder
import app.view.TaskView
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.base.BaseMvpActivity
import com.bribeza.bean.SubTaskListVO
import com.bribeza.bean.TaskIdVO
import com.bribeza.bean.TaskVO
import com.bribeza.bean.UpdateTaskVO
import com.bribeza.mvpframework.presenter.CowsTaskPresenter
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_campaign_details.*
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class CowsOnDiscountActivity : BaseMvpActivity<CowsTaskPresenter>(), TaskView {

    /**
     * Last task passed to showTask. It is null until the first load returns, and the click
     * handlers do nothing while it is null.
     */
    var task: TaskVO? = null
    /**
     * Handle of the running poll. handleStatus starts polling only while this is null and clears
     * it on status 3, so a second poll is not started while one is held.
     */
    var ksDisposable: Disposable? = null

    override fun createPresenter(): CowsTaskPresenter {
        // attachView gives the presenter this activity as the TaskView it reports to.
        val presenter = CowsTaskPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_campaign_details
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // Opens the detail screen with the current task under the key TaskVO.
        see_details.setOnClickListener {
            task?.let {
                TaskDetailActivity.start(this, Bundle().apply {
                    putParcelable("TaskVO", task)
                })
            }
        }
        // The tag holds the last status given to updateStateView. On a tap, 1 asks the presenter
        // to set status 2, 2 asks for status 1, 3 opens the group sender in edit mode with the
        // task, and 4 does nothing.
        state_mtv.setOnClickListener { view ->
            task?.let {
                when (view.tag) {
                    1 -> getPresenter()?.updateTask(task!!._id, task!!.createTime, 2)
                    2 -> getPresenter()?.updateTask(task!!._id, task!!.createTime, 1)
                    3 -> SendMessageGroupActivity.launch(this, SendMessageGroupActivity.GroupType.MODE_EDIT, task)
                    4 -> {
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        title_text.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the row's space. bindTaskStats shows the row once a
        // task has a non-zero success count.
        ll_total_cost.visibility = View.INVISIBLE
        // Each of the four stat boxes gets its own rounded rectangle, with a fill colour and a
        // 2-pixel stroke taken from resources.
        rl_delivered.background = GradientDrawable().apply {
            cornerRadius = ResourceUtils.getPixelSize(R.dimen.stat_box_corner_radius).toFloat()
            setColor(ResourceUtils.loadColor(R.color.campaign_delivered_fill))
            setStroke(2, ResourceUtils.loadColor(R.color.campaign_delivered_stroke))
        }
        rl_waiting.background = GradientDrawable().apply {
            cornerRadius = ResourceUtils.getPixelSize(R.dimen.stat_box_corner_radius).toFloat()
            setColor(ResourceUtils.loadColor(R.color.campaign_waiting_fill))
            setStroke(2, ResourceUtils.loadColor(R.color.campaign_waiting_stroke))
        }
        rl_failed.background = GradientDrawable().apply {
            cornerRadius = ResourceUtils.getPixelSize(R.dimen.stat_box_corner_radius).toFloat()
            setColor(ResourceUtils.loadColor(R.color.campaign_failed_fill))
            setStroke(2, ResourceUtils.loadColor(R.color.campaign_failed_stroke))
        }
        rl_sent.background = GradientDrawable().apply {
            cornerRadius = ResourceUtils.getPixelSize(R.dimen.stat_box_corner_radius).toFloat()
            setColor(ResourceUtils.loadColor(R.color.campaign_sent_fill))
            setStroke(2, ResourceUtils.loadColor(R.color.campaign_sent_stroke))
        }
        // TaskIdVO is checked first, so it wins if both keys are present. In that case the button
        // and label are preset to status 1 until the loaded task replaces them. With neither key,
        // nothing is loaded.
        if (requiredBundle.containsKey("TaskIdVO")) {
            val taskIdVO = requiredBundle.getParcelable<Parcelable>("TaskIdVO") as TaskIdVO
            LogUtils.w(taskIdVO)
            updateStateView(1)
            updateStatusLabel(1)
            getPresenter()?.loadTaskById(taskIdVO.taskId, taskIdVO.createTime)
        } else if (requiredBundle.containsKey("TaskVO")) {
            val taskVO = requiredBundle.getParcelable<Parcelable>("TaskVO") as TaskVO
            LogUtils.w(taskVO)
            // Even when a full TaskVO is passed in, the task is fetched again by id and creation
            // time, and the fetched copy arrives through showTask.
            getPresenter()?.loadTaskById(taskVO._id, taskVO.createTime)
        }
    }

    override fun showTask(it: TaskVO) {
        LogUtils.w(it)
        // The task is stored before binding because the click handlers and the poll read its id
        // and creation time.
        task = it
        title_text.text = it.campaignName
        bindTaskStats(it)
        // Recipients are comma-separated, so every recipient gets a plus sign: "a,b" becomes
        // "+a,+b".
        to.text = "+${it.to.replace(",", ",+")}"
        total.text = String.format(ResourceUtils.loadString(R.string.campaign_total_recipients), it.count)
        from.text = "+${it.from}"
        team_member.text = it.memberName
        message.text = it.text
        handleStatus(it)
    }

    override fun showUpdatedTask(it: UpdateTaskVO) {
        LogUtils.w(it)
        // When the returned task has status 4, a dialog with the success icon shows the returned
        // stopTip text before the views are refreshed.
        if (it.task.status == 4) {
            AlertDialogBuilder(this)
                .setIcon(R.mipmap.icon_dialog_success)
                .setTitle(ResourceUtils.loadString(R.string.campaign_suspended_title))
                .setMessage(it.stopTip)
                .setPositiveButtonRes(R.string.button_understood)
                .show()
                .show()
        }
        bindTaskStats(it.task)
        handleStatus(it.task)
    }

    override fun showSubTasks(it: SubTaskListVO) {
        LogUtils.w(it)
        // Poll results go through the same binding and status handling, so a status of 3 here ends
        // the polling.
        bindTaskStats(it.task)
        handleStatus(it.task)
    }

    override fun onResumeFromBackground() {
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * Sets the action button's colour and text for a status, then stores that status in the tag
     * the click listener reads. Statuses 1 and 4 both show the stop text, with 4 in the disabled
     * colour. Other values leave the look unchanged but still replace the tag.
     */
    private fun updateStateView(status: Int) {
        when (status) {
            1 -> {
                state_mtv.setSolid(ResourceUtils.loadColor(R.color.campaign_stop_red))
                state_mtv.text = ResourceUtils.loadString(R.string.campaign_action_stop)
            }
            2 -> {
                state_mtv.setSolid(ResourceUtils.loadColor(R.color.campaign_action_resume_bg))
                state_mtv.text = ResourceUtils.loadString(R.string.campaign_action_resume)
            }

            3 -> {
                state_mtv.setSolid(ResourceUtils.loadColor(R.color.campaign_action_send_again_bg))
                state_mtv.text = ResourceUtils.loadString(R.string.campaign_action_send_again)
            }

            4 -> {
                state_mtv.setSolid(ResourceUtils.loadColor(R.color.campaign_action_disabled_bg))
                state_mtv.text = ResourceUtils.loadString(R.string.campaign_action_stop)
            }
        }
        state_mtv.tag = status
    }

    private fun bindTaskStats(it: TaskVO) {
        delivered_count.text = it.deliveredCount.toString()
        sent_count.text = it.sentCount.toString()
        waiting_count.text = it.waitCount.toString()
        failed_count.text = it.failedCount.toString()
        // Success is sent minus failed. For example, 10 sent and 2 failed gives 8, shown as "8 /
        // count".
        val successCount = it.sentCount - it.failedCount
        success_rate.text = "$successCount / ${it.count} ${ResourceUtils.loadString(R.string.campaign_sent_successfully)}"
        updateStateView(it.status)
        updateStatusLabel(it.status)
        // The per-success cost divides totalCost by this count, so the row is filled only when the
        // count is non-zero. Once shown, the row is not hidden again by a later zero count.
        if (successCount != 0) {
            ll_total_cost.visibility = View.VISIBLE
            total_cost.text = String.format(ResourceUtils.loadString(R.string.campaign_total_cost), StringUtils.formatFourDecimals(it.totalCost), StringUtils.formatFourDecimals(it.totalCost / successCount), successCount)
        }
    }

    private fun handleStatus(taskVO: TaskVO) {
        // Statuses 1, 2 and 4 keep a poll running and start one only if none is held. Status 3
        // disposes the poll and clears the handle, so a later non-final status can start a new
        // one. Other values change nothing.
        when (taskVO.status) {
            1 -> {
                LogUtils.d("SENDING")
                if (ksDisposable == null) {
                    startPolling()
                }
            }

            2 -> {
                LogUtils.d("STOPPING")
                if (ksDisposable == null) {
                    startPolling()
                }
            }

            3 -> {
                ksDisposable?.dispose()
                ksDisposable = null
                LogUtils.d("FINISH")
            }

            4 -> {
                LogUtils.d("SUSPEND")
                if (ksDisposable == null) {
                    startPolling()
                }
            }
        }
    }

    private fun updateStatusLabel(status: Int) {
        when (status) {
            1 -> {
                mv_status.text = ResourceUtils.loadString(R.string.campaign_status_sending)
                mv_status.setSolid(ResourceUtils.loadColor(R.color.campaign_status_sending_bg))
            }

            2 -> {
                mv_status.text = ResourceUtils.loadString(R.string.campaign_status_stopped)
                mv_status.setSolid(ResourceUtils.loadColor(R.color.campaign_stop_red))
            }

            3 -> {
                mv_status.text = ResourceUtils.loadString(R.string.label_done)
                mv_status.setSolid(ResourceUtils.loadColor(R.color.campaign_status_done_bg))
                // This runs on every bind that sees status 3, so each refresh of a finished task
                // overwrites the saved time with the current one.
                DeviceUtils.saveTaskCompleteTimestamp(System.currentTimeMillis())
            }

            4 -> {
                mv_status.text = ResourceUtils.loadString(R.string.campaign_status_sending)
                mv_status.setSolid(ResourceUtils.loadColor(R.color.campaign_status_sending_bg))
            }
        }
    }

    // Reloads the sub-task progress every 10 seconds until the task finishes.
    private fun startPolling() {
        // A zero initial delay makes the first request happen at once, then one every 10 seconds.
        // Ticks are observed on the main thread, so the presenter is called from there.
        Observable.interval(0, 10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Keeping this handle is what lets handleStatus and onDestroy stop the poll.
                    ksDisposable = d
                }

                override fun onNext(t: Long) {
                    LogUtils.d("onNext $t")
                    // Requests page 1 of the sub-tasks for the current task; the other two
                    // arguments are empty strings.
                    getPresenter()?.loadSubTasks("", task!!._id, task!!.createTime, 1, "")
                }

                override fun onError(e: Throwable) {
                    LogUtils.e(e)
                }

                override fun onComplete() {
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops further ticks from calling the presenter after the activity is
        // destroyed.
        ksDisposable?.dispose()
    }

    companion object {
        /**
         * The caller's bundle becomes the intent extras. It needs a TaskIdVO or TaskVO entry,
         * because initViews loads nothing otherwise.
         */
        fun start(context: BaseActivity, options: Bundle) {
            Intent(context, CowsOnDiscountActivity::class.java)
                .apply {
                    putExtras(options)
                }.let {
                    context.startActivity(it)
                }
        }
    }
}
