/*
 * Provides one RecentCallDao built from the recentVODao of a new DaoMaster session and the shared
 * UserSessionManager.
 */
package app.di

import app.db.DaoMaster
import app.message.RecentCallDao
import app.message.UserSessionManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class RecentDaoModule {
    @Singleton
    @Provides
    fun provideRecentDaoManager(master: DaoMaster, userSessionManager: UserSessionManager): RecentCallDao {
        val dao = master.newSession().recentVODao
        return RecentCallDao(dao, userSessionManager)
    }
}
