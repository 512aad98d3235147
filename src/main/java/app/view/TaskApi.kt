/*
 * Gives every implementer a ready httpDomain property whose default getter simply forwards to
 * ServiceProvider's repository.
 */
package app.view

import app.base.ServiceProvider
import app.network.ApiRepository

/**
 * The calls its repository serves; [httpDomain] is the app's ApiRepository.
 */
interface TaskApi : ServiceProvider {
    val httpDomain: ApiRepository get() = repository
}
