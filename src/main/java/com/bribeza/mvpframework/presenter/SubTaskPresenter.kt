package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SubTaskListVO
import app.repository.SubTaskRepository
import app.view.SubTaskView

class SubTaskPresenter(activity: BaseActivity) : BasePresenter<SubTaskView>(activity) {

    private val model: SubTaskRepository = SubTaskRepository()

    /**
     * The list is shown before showLoading, the reverse of the order in onSubTaskListError.
     */
    private fun onSubTaskListLoaded(vo: SubTaskListVO) {
        view?.apply {
            showSubTasks(vo)
            showLoading()
        }
    }

    private fun onSubTaskListError(error: Throwable) {
        view?.apply {
            showLoading()
            onError(error)
        }
    }

    /**
     * All four paging arguments go to the repository unchanged. hideLoading runs before the
     * request and both callbacks call showLoading.
     */
    fun loadSubTaskList(status: String, taskId: String, createTime: String, nextPage: String) {
        if (!isViewAttached) {
            return
        }
        view?.hideLoading()
        val method = "getData"
        activity.subscribeCompat(method, model.getSubTaskList(status, taskId, createTime, nextPage),
                { onSubTaskListLoaded(it) },
                { onSubTaskListError(it) },
                true
        )
    }

}
