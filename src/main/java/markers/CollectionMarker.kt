package markers

/**
 * Marks a class as a Kotlin read-only collection type.
 */
interface CollectionMarker
