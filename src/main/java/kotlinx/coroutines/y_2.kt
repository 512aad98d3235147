package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Passes the exception to the context's exception handler, or to [x_2.a] when there is
 * no handler or the handler itself throws.
 */
internal fun a(context: CoroutineContext, exception: Throwable) {
    try {
        context[v_2]?.let {
            it.handleException(context, exception)
            // Returning here skips the fallback, so a handler that finishes normally fully owns
            // the exception.
            return
        }
    } catch (t: Throwable) {
        // A throwing handler sends both failures, combined, to the fallback.
        x_2.a(context, b(exception, t))
        return
    }
    x_2.a(context, exception)
}

/**
 * Returns [exception] if it is [t] itself; otherwise wraps [t] and attaches [exception] as suppressed.
 */
internal fun b(exception: Throwable, t: Throwable) =
        if (exception === t) exception else RuntimeException("Exception while trying to handle coroutine exception", t).apply {
            addSuppressed(exception)
        }
