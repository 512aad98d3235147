/*
 * Runs on the calling thread, so the handler receives that thread, not whichever thread the
 * coroutine started on.
 */
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Fallback for coroutine exceptions no [v_2] in the context handled: hands them to the
 * current thread's uncaught exception handler.
 */
internal object x_2 {
    fun a(context: CoroutineContext, exception: Throwable) {
        val currentThread = Thread.currentThread()
        // The getter falls back to the thread's ThreadGroup when no handler is set, and returns
        // null only for a terminated thread.
        currentThread.uncaughtExceptionHandler?.uncaughtException(currentThread, exception)
    }
}
