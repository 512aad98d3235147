/*
 * Turns each upstream error into either a timer, whose emission makes retryWhen resubscribe, or
 * the error itself, which ends the chain.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * For retryWhen: resubscribes after an error up to maxRetries times, waiting delayMillis before
 * each try (delayMillis times the try number when the delay grows), then passes the last error on.
 */
class RetryWithDelay(
    private val maxRetries: Int,
    private val delayMillis: Long,
    private val growingDelay: Boolean = true
) : Function<Observable<out Throwable>, ObservableSource<*>> {
    /**
     * Counts errors across every subscription that shares this instance and is never reset, so
     * each chain needs its own instance. Example: 3 retries at 1000 ms growing wait 1000, 2000 and
     * 3000 ms, then the fourth error passes on.
     */
    private var retries = 0

    override fun apply(errors: Observable<out Throwable>): ObservableSource<*> =
        errors.flatMap { error ->
            if (++retries <= maxRetries) {
                val wait = if (growingDelay) delayMillis * retries else delayMillis
                Observable.timer(wait, TimeUnit.MILLISECONDS)
            } else {
                Observable.error<Long>(error)
            }
        }
}
