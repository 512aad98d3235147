/*
 * Provides one UserSessionManager over a new session's userSessionDao. The message, record,
 * recent-call, SIP session, client and repository providers all take it in.
 */
package app.di

import app.db.DaoMaster
import app.message.UserSessionManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class UserDaoModule {

    @Singleton
    @Provides
    fun provideUserDaoManager(master: DaoMaster): UserSessionManager {
        val dao = master.newSession().userSessionDao
        return UserSessionManager(dao)
    }

}
