/*
 * indexOf scans from index 0 using equals and returns the first match, or -1 when nothing matches.
 */
package items

import com.contrarywind.adapter.WheelAdapter

/** Items a wheel picker shows, by index: the count is [size]; indexOf looks an item up. */
interface IndexedItems<T> : WheelAdapter<T> {
    fun size(): Int

    override fun getItemsCount(): Int = size()

    override fun indexOf(o: T): Int {
        for (i in 0 until size()) {
            if (getItem(i) == o) return i
        }
        return -1
    }
}
