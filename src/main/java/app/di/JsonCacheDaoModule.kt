/*
 * Provides one AccountInfo backed by a JsonCacheDbHelper on the application instance, without
 * going through DaoMaster.
 */
package app.di

import app.db.JsonCacheDbHelper
import app.message.AccountInfo
import com.bribeza.init.TextrApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class JsonCacheDaoModule {
    @Singleton
    @Provides
    fun provideJsonCacheDaoManager(): AccountInfo {
        return AccountInfo(
            JsonCacheDbHelper(TextrApplication.getInstance())
        )
    }
}
