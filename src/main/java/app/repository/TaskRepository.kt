/*
 * Forwards task requests to the HTTP API unchanged. The first method fetches a paged task list for
 * the period given as ym. The second fetches details for the given ids and creation time from a
 * separate endpoint with its own result type.
 */
package app.repository

import app.network.ApiRepository
import app.view.ServerProvider
import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2
import io.reactivex.Observable

class TaskRepository: ServerProvider{
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getTaskList(ym: String, nextPage: String): Observable<TaskListVO> {
        return getHttpDomain().getTaskList(ym, nextPage)
    }

    override fun getTaskDetails(ids: String, createTime: String): Observable<TaskListVO2> {
        return getHttpDomain().getTaskList2(ids, createTime)
    }
}
