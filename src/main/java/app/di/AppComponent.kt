/*
 * Dagger component that exposes the app-wide objects built from AppModule: the API repository, the
 * cached account data, the message, session, recent-call and record managers, and the image
 * loader.
 */
package app.di

import app.image.ImageLoader
import app.message.AccountInfo
import app.message.MessageManager
import app.message.RecentCallDao
import app.message.RecordManager
import app.message.SipProfileInfoManager
import app.message.SipSessionManager
import app.message.UserSessionManager
import app.network.ApiRepository
import dagger.Component
import javax.inject.Singleton

/**
 * Joins AppModule and the DAO modules it includes; TextrApplication holds the one instance.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun domain(): ApiRepository
    fun cacheDaoManager(): AccountInfo
    fun messageDaoManager(): MessageManager
    fun userSessionManager(): UserSessionManager
    fun sipSessionManager(): SipSessionManager
    fun sipProfileInfoManager(): SipProfileInfoManager
    fun recentManager(): RecentCallDao
    fun recordDaoManager(): RecordManager
    fun imageLoader(): ImageLoader
}
