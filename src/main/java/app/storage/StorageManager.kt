/*
 * Declares a single factory for mutable maps with Any keys and nullable values.
 */
package app.storage

/**
 * Creates the caches of its users.
 */
interface StorageManager {
    fun createCache(): MutableMap<Any, Any?>
}
