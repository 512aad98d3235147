/*
 * Wraps a List as IndexedItems and throws ArrayIndexOutOfBoundsException for any index outside 0
 * until size.
 */
package adapter

import items.IndexedItems

class ListItems<T>(private val items: List<T>) : IndexedItems<T> {

    override fun size() = items.size

    override fun getItem(index: Int): T {
        return if (index < 0 || index >= items.size) {
            throw ArrayIndexOutOfBoundsException(index)
        } else {
            items[index]
        }
    }

}
