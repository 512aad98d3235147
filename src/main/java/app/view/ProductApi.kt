/*
 * Adds two defaults: getHttpDomain returns ServiceProvider's repository, and account returns its
 * api typed as AccountInfo.
 */
package app.view

import app.base.ServiceProvider
import app.message.AccountInfo
import app.network.ApiRepository

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface ProductApi : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
    val account: AccountInfo get() = api
}
