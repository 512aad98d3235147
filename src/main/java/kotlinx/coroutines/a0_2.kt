/*
 * A context element that stores a name; because its companion is the key, a newer a0_2 replaces an
 * older one when contexts are combined.
 */
package kotlinx.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The user-given name of a coroutine, kept in its context.
 */
class a0_2(private val name: String) : AbstractCoroutineContextElement(a0_2) {

    companion object Key : CoroutineContext.Key<a0_2>

    fun v(): String {
        return name
    }

    /**
     * A name "io" prints as CoroutineName(io).
     */
    override fun toString(): String {
        return "CoroutineName($name)"
    }
}
