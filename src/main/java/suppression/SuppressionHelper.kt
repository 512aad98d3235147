/*
 * Adds one throwable to another's suppressed list through a Throwable.addSuppressed found by
 * reflection, and supplies a default Delegate; subclasses may override both methods.
 */
package suppression

import delegate.DefaultDelegate
import delegate.Delegate
import java.lang.reflect.Method

open class SuppressionHelper {

    // Resolves Throwable.addSuppressed reflectively, null when it is not available
    private object AddSuppressedHolder {
        /**
         * Resolved once, when the holder is first used. It stays null when Throwable has no public
         * addSuppressed(Throwable), and addSuppressed then does nothing.
         */
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            var method: Method? = null
            for (m in methods) {
                if (m.name == "addSuppressed") {
                    val paramTypes = m.parameterTypes
                    // Only a method whose single parameter is a Throwable is kept.
                    if (paramTypes.singleOrNull() == Throwable::class.java) {
                        method = m
                        break
                    }
                }
            }
            addSuppressedMethod = method

            for (m in methods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }

    /**
     * Returns a new DefaultDelegate on each call.
     */
    open fun createDelegate(): Delegate {
        return DefaultDelegate()
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
