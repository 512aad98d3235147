package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Context element that handles exceptions not caught by a coroutine.
 */
interface v_2 : CoroutineContext.Element {

    /**
     * Because the companion is the lookup key, a context holds at most one v_2.
     */
    companion object Key : CoroutineContext.Key<v_2>

    fun handleException(context: CoroutineContext, exception: Throwable)
}
