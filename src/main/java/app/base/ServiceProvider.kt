/*
 * Gives implementors default accessors for the application's cache manager and domain repository.
 * Both are looked up on the application instance on every read.
 */
package app.base

import app.message.AccountInfo
import app.network.ApiRepository
import com.bribeza.init.TextrApplication

/** 提供服务对象 */
interface ServiceProvider {
    val api: AccountInfo get() = TextrApplication.instance().cacheDaoManager
    val repository: ApiRepository get() = TextrApplication.instance().domain
}
