/*
 * Declares task list paging by ym and a next-page cursor and task detail lookup by ids and
 * creation time; getHttpDomain defaults to the inherited repository.
 */
package app.view

import app.network.ApiRepository
import com.bribeza.bean.TaskListVO
import com.bribeza.bean.TaskListVO2
import io.reactivex.Observable

import app.base.ServiceProvider

/**
 * The calls its repository serves, beside the ServiceProvider members.
 */
interface ServerProvider: ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getTaskList(ym: String, nextPage: String): Observable<TaskListVO>
    fun getTaskDetails(ids: String, createTime: String): Observable<TaskListVO2>
}
