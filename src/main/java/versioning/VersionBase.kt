/*
 * Holds a version as an array of integers and compares versions by those integers, both exactly
 * and by a compatibility rule. Equality and hashing use the whole array, so 1.2 and 1.2.0 are
 * different versions.
 */
package versioning

/**
 * A version made of numbers: major, minor, patch and any further parts.
 */
abstract class VersionBase(private vararg val numbers: Int) {
    /**
     * A missing part reads as -1, so an empty version has major -1 and minor -1.
     */
    val major: Int = numbers.getOrNull(0) ?: -1
    val minor: Int = numbers.getOrNull(1) ?: -1

    /**
     * With major 0 only the same minor is compatible; otherwise the same major and a minor
     * not newer than [ourVersion]'s.
     */
    protected fun isCompatibleWith(ourVersion: VersionBase): Boolean {
        if (major == 0) return ourVersion.major == 0 && minor == ourVersion.minor
        // Example: 1.2 against our 1.5 is compatible, but 1.6 is not. With major 0, 0.3 against
        // our 0.3 is compatible, but 0.2 is not.
        return major == ourVersion.major && minor <= ourVersion.minor
    }

    override fun equals(other: Any?): Boolean =
        other != null && javaClass == other.javaClass && numbers.contentEquals((other as VersionBase).numbers)

    override fun hashCode(): Int = numbers.contentHashCode()

    override fun toString(): String = if (numbers.isEmpty()) "unknown" else numbers.joinToString(".")
}
