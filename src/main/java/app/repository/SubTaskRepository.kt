/*
 * Passes a sub-task list request straight to the HTTP API, filtered by status, task id and
 * creation time, with nextPage for paging, and returns the server's result unchanged.
 */
package app.repository

import app.network.ApiRepository
import app.view.HttpDomainProvider
import com.bribeza.bean.SubTaskListVO
import io.reactivex.Observable

class SubTaskRepository: HttpDomainProvider{
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getSubTaskList(status: String, taskId: String, createTime: String,nextPage:String): Observable<SubTaskListVO> {
        return getHttpDomain().getSubTasks(status, taskId, createTime,nextPage)
    }
}
