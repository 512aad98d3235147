/*
 * Gives task screens access to the task endpoints. Each method passes its arguments unchanged to
 * the ApiRepository from the TaskApi interface and returns that call's Observable, with no local
 * state or transformation.
 */
package app.repository

import app.network.ApiRepository
import app.view.TaskApi
import com.bribeza.bean.SubTaskListVO
import com.bribeza.bean.TaskOneVO
import com.bribeza.bean.UpdateTaskVO
import io.reactivex.Observable

class TaskRepository2 : TaskApi {
    override val httpDomain: ApiRepository
        get() = super.httpDomain


    fun updateTask(
        taskId: String,
        createTime: String,
        page: Int
    ): Observable<UpdateTaskVO> {
        return httpDomain.getUpdateTask(taskId, createTime, page)
    }

    fun getTask(
        taskId: String,
        createTime: String
    ): Observable<TaskOneVO> {
        return httpDomain.getTaskOne(taskId, createTime)
    }

    /**
     * current_subtask is an Int, but nextPage is passed as a String, and both go to getSubTasks.
     */
    fun fetchSubTasks(
        status: String, taskId: String,
        createTime: String,
        current_subtask: Int, nextPage: String
    ): Observable<SubTaskListVO> {
        return httpDomain.getSubTasks(status, taskId, createTime, current_subtask, nextPage)
    }


}
