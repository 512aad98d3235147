package kotlinx.coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element that can be cancelled with a [CancellationException].
 */
interface z0_2 : CoroutineContext.Element {
    /**
     * The companion doubles as the context key, so context[z0_2] finds this element.
     */
    companion object b_2 : CoroutineContext.Key<z0_2>

    public fun h(cause: CancellationException?)

    /**
     * Adds [handler] to be invoked on completion and returns a handle for it.
     * [onCancelling] defaults to false, [invokeImmediately] to true.
     */
    fun i(
            onCancelling: Boolean = false,
            invokeImmediately: Boolean = true,
            handler: (Throwable?) -> Unit
    ): m0_2

    fun a(): Boolean

    fun e(): CancellationException

}
