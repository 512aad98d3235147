/*
 * Provides one RecordManager built from the recordVODao of a new DaoMaster session and the shared
 * UserSessionManager.
 */
package app.di

import app.db.DaoMaster
import app.message.RecordManager
import app.message.UserSessionManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class RecordDaoModule {
    @Singleton
    @Provides
    fun provideRecordDaoManager(master: DaoMaster, userSessionManager: UserSessionManager): RecordManager {
        val dao = master.newSession().recordVODao
        return RecordManager(dao, userSessionManager)
    }
}
