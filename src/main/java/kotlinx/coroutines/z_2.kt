/*
 * A context element that renames the current thread while a coroutine runs. q adds the coroutine
 * name from a0_2, or "coroutine" when none is set, plus the id, and returns the old name. f
 * restores that name, so q and f must be called in pairs.
 */
package kotlinx.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

/**
 * While active, appends " @<coroutine name>#<id>" to the current thread's name and restores it afterwards.
 */
@IgnoreJRERequirement
class z_2 protected constructor() : AbstractCoroutineContextElement(z_2),
        m1_2<String> {


    companion object a_2 : CoroutineContext.Key<z_2>

    private var a: Long = 0L

    fun v(): Long {
        return a
    }

    override fun q(context: CoroutineContext): String {
        val coroutineName = context[a0_2]?.v() ?: "coroutine"
        val oldName = Thread.currentThread().name
        // Anything from an earlier " @" onward is dropped, so "main @a#1" becomes "main @b#" plus
        // the id instead of stacking suffixes; with no marker the whole name is kept.
        var i = oldName.indexOf(" @")
        if (i < 0) i = oldName.length
        Thread.currentThread().name = buildString(i + coroutineName.length + 10) {
            append(oldName.substring(0, i))
            append(" @")
            append(coroutineName)
            append('#')
            append(v())
        }
        return oldName
    }

    override fun f(context: CoroutineContext, oldState: String) {
        Thread.currentThread().name = oldState
    }

    /**
     * Equality and hashCode depend only on the id a.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is z_2) return false
        return a == other.a
    }

    override fun hashCode(): Int {
        return a.hashCode()
    }

    override fun toString(): String {
        return "CoroutineId($a)"
    }
}
