/*
 * Declares the app-wide Dagger graph. It pulls in the DAO modules and opens the single DaoMaster
 * they all take sessions from. It also provides a singleton network client, repository and image
 * loader, built from those managers.
 */
package app.di

import app.db.DaoMaster
import app.helper.DbOpenHelper
import app.image.ImageLoader
import app.message.AccountInfo
import app.message.SipSessionManager
import app.message.UserSessionManager
import app.network.ApiClient
import app.network.ApiRepository
import com.bribeza.init.TextrApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import org.greenrobot.greendao.database.DatabaseOpenHelper

@Module(
    includes = [
        UserDaoModule::class,
        SipDaoModule::class,
        MessageDaoModule::class,
        RecordDaoModule::class,
        RecentDaoModule::class,
        JsonCacheDaoModule::class,
    ]
)
class AppModule {

    @Provides
    @Singleton
    fun provideDatabase(): DaoMaster {
        // Opens Textr.db through DbOpenHelper and hands its writable database to DaoMaster, so
        // every DAO session here works on that one file.
        val helper: DatabaseOpenHelper = DbOpenHelper(
            TextrApplication.getInstance(), "Textr.db"
        )
        return DaoMaster(helper.writableDb)
    }

    @Provides
    @Singleton
    fun provideApiClient(daoManager: UserSessionManager): ApiClient {
        return ApiClient(daoManager)
    }

    @Provides
    @Singleton
    fun provideRepository(
        retrofitClient: ApiClient,
        daoManager: UserSessionManager,
        jsonCacheDaoManager: AccountInfo,
        sipSessionManager: SipSessionManager
    ): ApiRepository {
        return ApiRepository(retrofitClient, daoManager, jsonCacheDaoManager, sipSessionManager)
    }

    @Provides
    @Singleton
    fun provideSettings(): ImageLoader = ImageLoader(TextrApplication.getInstance())
}
