/*
 * Holds the logged-in CallAccount in a greenDAO table, with reads and writes synchronized on the
 * DAO. currentUser repairs the table when it holds several rows, keeping only the last one. Each
 * save or clear also calls ApiClient.clear().
 */
package app.message

import app.account.CallAccount
import app.log.Logger
import app.network.ApiClient
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.bribeza.greendao.dao.UserSessionDao
import com.bribeza.utils.FormatUtils

class UserSessionManager(private val userSessionDao: UserSessionDao) {
    val isLoggedIn: Boolean
        get() {
            val callAccount = currentUser
            return !FormatUtils.isEmpty(callAccount.callPin)
        }

    val currentUser: CallAccount
        get() {
            synchronized(userSessionDao) {
                val users = userSessionDao.loadAll()
                if (users.isEmpty()) {
                    Logger.warn("还没有用户初始化")
                    return CallAccount()
                }
                if (users.size != 1) {
                    // With more than one row, the last one is rebuilt as a separate object via
                    // JSON, all rows are deleted, and the copy is saved alone. Calling saveUser
                    // here works because JVM monitors are reentrant.
                    val account = Gson().fromJson<CallAccount>(FormatUtils.toJson(users.get(users.size - 1)))
                    userSessionDao.deleteAll()
                    Logger.error("UserSession数据库中不应该存在超过1个UserSession")
                    saveUser(account)
                    return account
                }
                return users.get(0)
            }
        }

    fun saveUser(user: CallAccount) {
        synchronized(userSessionDao) {
            userSessionDao.insertOrReplace(user)
            ApiClient.clear()
            Logger.debug("save UserAccount: " + user)
        }
    }

    fun clearUsers() {
        synchronized(userSessionDao) {
            userSessionDao.deleteAll()
            ApiClient.clear()
        }
    }
}
