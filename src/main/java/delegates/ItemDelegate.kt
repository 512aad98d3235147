/*
 * matches decides by both item and position, so one item type can map to different layouts by
 * position.
 */
package delegates

import viewholder.ViewHolder

/** One row type of a DelegateAdapter: which items it takes, its layout, and how it binds them. */
interface ItemDelegate<T> {
    fun matches(item: T, position: Int): Boolean
    fun layoutId(): Int
    fun bind(holder: ViewHolder, vo: T, position: Int)
}
