/*
 * Loads and updates tasks for the TaskView, with every call running through the activity's
 * subscribe helpers against one TaskRepository2. Each method returns early without an attached
 * view, shows loading before the request and hides it in both callbacks. loadSubTasks and
 * loadTaskById pass errors to view.onError. updateTask handles failures itself and can open a
 * required or optional update dialog, each of which links to an external page.
 */
package com.bribeza.mvpframework.presenter

import android.content.Intent
import android.net.Uri
import app.base.BasePresenter
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.ui.activity.CowsOnDiscountActivity
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import app.view.TaskView
import app.preview.AlertDialogBuilder
import exception.UpdateOptionalException
import exception.TaskUpdateException as UpdateRequiredException
import app.repository.TaskRepository2

class CowsTaskPresenter(activity: BaseActivity) : BasePresenter<TaskView>(activity) {

    /**
     * A single repository instance serves every request made by this presenter.
     */
    private val taskRepo = TaskRepository2()

    fun loadSubTasks(status: String, taskId: String, createTime: String,
                     page: Int, nextPage: String) {
        if(!isViewAttached) return
        // showLoading before the request is paired with hideLoading on both outcomes, so every
        // started request ends with hideLoading.
        view?.showLoading()
        activity.subscribeCompat("getSubTaskList", taskRepo.fetchSubTasks(status, taskId, createTime, 1, nextPage),
                { results -> view?.hideLoading()
                    view?.showSubTasks(results) },
                { e -> view?.hideLoading()
                    view?.onError(e) },
                true
        )
    }

    fun loadTaskById(taskId: String, createTime: String) {
        if(!isViewAttached) return
        view?.showLoading()
        // The response wraps the task, and only r.task is passed to the view.
        activity.subscribeDefault("getTaskById", taskRepo.getTask(taskId, createTime),
                onNext = { r -> view?.hideLoading()
                    view?.showTask(r.task) },
                onError = { e -> view?.hideLoading()
                    view?.onError(e) }
        )
    }

    fun updateTask(taskId: String, createTime: String, updateType: Int) {
        if(!isViewAttached) return
        view?.showLoading()
        activity.subscribeDefault("updateTask", taskRepo.updateTask(taskId, createTime, updateType),
                { r -> view?.hideLoading()
                    view?.showUpdatedTask(r) },
                { e ->
                    view?.hideLoading()
                    // Update dialogs appear only while CowsOnDiscountActivity is on top.
                    // Otherwise, and for any other exception type, the failure only triggers
                    // hideLoading and never reaches view.onError.
                    val topName = CowsOnDiscountActivity::class.java.simpleName
                    if (DeviceUtils.isTopActivity(topName)) {
                        // A required update shows a dialog whose positive button closes it and
                        // opens result.link through DeviceUtils. The negative button has no
                        // listener, so it only closes the dialog.
                        if (e is UpdateRequiredException) {
                            val result = e.result
                            LogUtils.w(result)
                            AlertDialogBuilder(activity).setTitle(result.title)
                                    .setMessage(result.content)
                                    .setLayout(R.layout.ttr_alert_dialog)
                                    .setPositiveButton(ResourceUtils.loadString(R.string.save_now), { dialog, _ ->
                                        dialog.dismiss()
                                        DeviceUtils.openUrlInBrowser(activity, result.link)
                                    })
                                    .setNegativeButton(ResourceUtils.loadString(R.string.later), null)
                                    .show()
                                    .show()
                        } else if (e is UpdateOptionalException) {
                            // An optional update dialog does not use DeviceUtils. Its positive
                            // button builds an ACTION_VIEW intent with the browsable category for
                            // result.link and starts it from the presenter's activity.
                            LogUtils.w(e)
                            AlertDialogBuilder(activity)
                                    .setTitle(e.result.title)
                                    .setMessage(e.result.content)
                                    .setPositiveButtonRes(R.string.save_now, { dialog, _ ->
                                        dialog.dismiss()
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        val content_url = Uri.parse(e.result.link)
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.data = content_url
                                        activity.startActivity(intent)
                                    }, false)
                                    .setLayout(R.layout.ttr_alert_dialog)
                                    .setNegativeButtonRes(R.string.not_now, null)
                                    .show()
                                    .show()
                        }
                    }
                }
                , 300033, 300039)
    }
}
