/*
 * Implements SamResolver; it stores the given resolvers and calls createCache once at
 * construction.
 */
package resolve.sam

import app.storage.StorageManager

class SamResolverHolder(storageManager: StorageManager, samWithReceiverResolvers: Iterable<Any>) : SamResolver {

    private val resolvers: Iterable<Any> = samWithReceiverResolvers

    init {
        storageManager.createCache()
    }
}
