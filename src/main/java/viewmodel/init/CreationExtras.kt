package viewmodel.init

/**
 * Extra information that [ViewModelProvider.Factory] can use to create [ViewModel]
 */
abstract class CreationExtras {
    /**
     * get is abstract, so each subclass decides whether this map is consulted.
     */
    val map = mutableMapOf<Key<*>, Any?>()

    /**
     * Key to retrieve the value from CreationExtras
     *
     * @param T Type of a value stored with this key
     */
    interface Key<T>

    abstract operator fun <T> get(key: Key<T>): T?


    object Empty : CreationExtras() {
        // Returns null for every key, even if entries were put in map.
        override fun <T> get(key: Key<T>): T? = null
    }

}
