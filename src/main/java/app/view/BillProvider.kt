/*
 * Adds only getHttpDomain, whose default returns the repository inherited from ServiceProvider.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository

/**
 * The calls its repository serves; [getHttpDomain] reaches the app's ApiRepository.
 */
interface BillProvider : ServiceProvider {
    fun getHttpDomain(): ApiRepository = repository
}
