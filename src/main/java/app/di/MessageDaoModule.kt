/*
 * Provides one MessageManager over the messageVODao of a new DaoMaster session, paired with the
 * shared UserSessionManager.
 */
package app.di

import app.db.DaoMaster
import app.message.MessageManager
import app.message.UserSessionManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class MessageDaoModule {
    @Singleton
    @Provides
    fun provideMessageDaoManager(master: DaoMaster, userDaoManager: UserSessionManager): MessageManager {
        val dao = master.newSession().messageVODao
        return MessageManager(dao, userDaoManager)
    }
}
