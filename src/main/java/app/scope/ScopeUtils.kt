package app.scope

import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.resolve.scopes.h_2
import kotlin.reflect.jvm.internal.impl.utils.e_2

object ScopeUtils {

    /**
     * Returns first when second is empty, even if first is null.
     */
    fun <T> merge(first: Collection<T>?, second: Collection<T>): Collection<T>? {
        if (second.isEmpty()) {
            return first
        }
        if (first == null) {
            return second
        }
        // A LinkedHashSet first is changed in place and returned; any other collection is copied,
        // so it stays unchanged.
        return if (first is LinkedHashSet<T>) {
            first.addAll(second)
            first
        } else {
            LinkedHashSet(first).apply { addAll(second) }
        }
    }

    fun filterScopes(scopes: Iterable<h_2?>): e_2<h_2> {
        return e_2<h_2>().apply {
            for (scope in scopes) {
                // Skips nulls and the h_2.b_2.b instance.
                if (scope != null && scope != h_2.b_2.b) {
                        add(scope)
                }
            }
        }
    }
}
