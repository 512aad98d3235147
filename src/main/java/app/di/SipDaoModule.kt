/*
 * Provides two singleton SIP managers, each over a DAO from its own new DaoMaster session.
 * SipProfileInfoManager needs only its DAO, while SipSessionManager also takes the shared
 * UserSessionManager.
 */
package app.di

import app.db.DaoMaster
import app.message.SipProfileInfoManager
import app.message.SipSessionManager
import app.message.UserSessionManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SipDaoModule {
    @Singleton
    @Provides
    fun provideSipProfileDaoManager(master: DaoMaster): SipProfileInfoManager {
        val dao = master.newSession().sipProfileInfoDao
        return SipProfileInfoManager(dao)
    }

    @Singleton
    @Provides
    fun provideSipSessionDaoManager(master: DaoMaster, userDaoManager: UserSessionManager): SipSessionManager {
        val dao = master.newSession().sipSessionDao
        return SipSessionManager(dao, userDaoManager)
    }
}
