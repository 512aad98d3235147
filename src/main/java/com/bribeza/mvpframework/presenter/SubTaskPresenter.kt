package com.bribeza.mvpframework.presenter

import app.base.BasePresenter
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SubTaskListVO
import app.repository.SubTaskRepository
import app.view.SubTaskView

class SubTaskPresenter(activity: BaseActivity) : BasePresenter<SubTaskView>(activity) {

    private val model: SubTaskRepository = SubTaskRepository()

    /**
     * The list is shown before hideLoading, the reverse of the order in onSubTaskListError.
     */
    private fun onSubTaskListLoaded(vo: SubTaskListVO) {
        view?.apply {
            showSubTasks(vo)
            hideLoading()
        }
    }

    private fun onSubTaskListError(error: Throwable) {
        view?.apply {
            hideLoading()
            onError(error)
        }
    }

    /**
     * All four paging arguments go to the repository unchanged. showLoading runs before the
     * request and both callbacks call hideLoading.
     */
    fun loadSubTaskList(status: String, taskId: String, createTime: String, nextPage: String) {
        if (!isViewAttached) {
            return
        }
        view?.showLoading()
        val method = "getData"
        activity.subscribeCompat(method, model.getSubTaskList(status, taskId, createTime, nextPage),
                { onSubTaskListLoaded(it) },
                { onSubTaskListError(it) },
                true
        )
    }

}
