/*
 * The two calls pair up: the value q returns is the oldState later passed to f.
 */
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * A context element that updates the thread's state while a coroutine runs on it:
 * [q] sets it and returns the old state, [f] puts the old state back.
 */
interface m1_2<S> : CoroutineContext.Element {
    fun q(context: CoroutineContext): S

    fun f(context: CoroutineContext, oldState: S)
}
