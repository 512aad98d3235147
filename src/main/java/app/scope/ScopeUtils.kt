/*
 * Helpers for combining member collections and scope lists. merge unions two collections while
 * keeping insertion order, and filterScopes drops null and empty scopes.
 */
package app.scope

import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

object ScopeUtils {

    fun <T> merge(first: Collection<T>?, second: Collection<T>): Collection<T>? {
        if (second.isEmpty()) {
            return first
        }
        if (first == null) {
            return second
        }
        // Merging [a, b] with [b, c] yields [a, b, c]. A LinkedHashSet first argument is changed
        // in place; any other collection is copied into a new set first.
        return if (first is LinkedHashSet<T>) {
            first.addAll(second)
            first
        } else {
            LinkedHashSet(first).apply { addAll(second) }
        }
    }

    fun filterScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
        return SmartList<MemberScope>().apply {
            for (scope in scopes) {
                // Skips nulls and the MemberScope.Empty instance.
                if (scope != null && scope != MemberScope.Empty.INSTANCE) {
                        add(scope)
                }
            }
        }
    }
}
