/*
 * Loads task lists for the attached view, either by month and page token or by ids and creation
 * time. Each load runs under its own subscription key, with the loader shown first.
 */
package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import app.repository.TaskRepository
import app.view.TaskView2
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2

/**
 * 任务列表
 *
 */
class TaskListPresenter(activity: BaseActivity) :
    BasePresenter<TaskView2>(activity) {
    private val model: TaskRepository = TaskRepository()

    /**
     * hideLoading runs only when checkTasks returns true. A false result (another request was
     * started) or a null view leaves it alone.
     */
    private fun onTaskListLoaded(vo: TaskListVO) {
        if (view?.checkTasks(vo) == true) {
            view?.hideLoading()
        }
    }

    private fun onTaskListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    private fun onTaskListByIdsLoaded(vo: TaskListVO2) {
        // Here showTaskList decides the outcome: the loader is hidden only when it returns true. A
        // false result or a null view leaves the loader showing.
        if (view?.showTaskList(vo) == true) {
            view?.hideLoading()
        }
    }

    private fun onTaskListByIdsError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }


    fun loadTaskList(ym: String, nextPage: String) {
        // Returns before showLoading when no view is attached, so no request starts and the loader
        // is never shown. loadTaskListByIds guards the same way.
        if (!isViewAttached) {
            return
        }
        view?.showLoading()
        val o = model.getTaskList(ym, nextPage)
        activity.subscribeDefault("getTaskList", o, ::onTaskListLoaded, ::onTaskListError)
    }

    fun loadTaskListByIds(ids: String, createTime: String) {
        if (!isViewAttached) {
            return
        }
        view?.showLoading()
        val o = model.getTaskDetails(ids, createTime)
        activity.subscribeDefault("getTaskListByIds", o, ::onTaskListByIdsLoaded, ::onTaskListByIdsError)
    }

}
