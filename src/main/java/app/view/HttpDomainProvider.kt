package app.view

import app.network.ApiRepository
import com.bribeza.bean.SubTaskListVO
import io.reactivex.Observable

import app.base.ServiceProvider

/**
 * The calls its repository serves, beside the ServiceProvider members.
 */
interface HttpDomainProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    fun getSubTaskList(status: String, taskId: String, createTime: String,nextPage:String): Observable<SubTaskListVO>
}
