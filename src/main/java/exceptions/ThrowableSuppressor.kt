/*
 * A single SuppressionHelper, built on first use of the object, serves every call; addSuppressed
 * forwards its arguments in the same order.
 */
package exceptions

import suppression.SuppressionHelper

/**
 * Attaches an exception to another as suppressed, through [SuppressionHelper].
 */
object ThrowableSuppressor {
    private val helper = SuppressionHelper()

    fun addSuppressed(cause: Throwable, exception: Throwable) {
        helper.addSuppressed(cause, exception)
    }
}
