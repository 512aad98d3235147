/*
 * Delegates are tried in the order they were added; the first whose matches returns true decides
 * the row, and its index in the list becomes the view type.
 */
package recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import delegates.ItemDelegate
import viewholder.ViewHolder

/**
 * A list adapter with several row types: each item goes to the first added delegate that
 * matches it, which gives the layout and binds the row.
 */
class DelegateAdapter<T>(private val context: Context, val items: MutableList<T>) : RecyclerView.Adapter<ViewHolder>() {
    private val delegates = ArrayList<ItemDelegate<T>>()

    fun addDelegate(delegate: ItemDelegate<T>): DelegateAdapter<T> {
        delegates.add(delegate)
        return this
    }

    override fun getItemViewType(position: Int): Int {
        // Every item must match some delegate; if all delegates reject the item at position 3,
        // this throws "no delegate for position 3".
        val index = delegates.indexOfFirst { it.matches(items[position], position) }
        if (index < 0) throw IllegalArgumentException("no delegate for position $position")
        return index
    }

    /**
     * viewType is the delegate index returned by getItemViewType, so the delegate that matched
     * also chooses the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(delegates[viewType].layoutId(), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // holder.itemViewType holds the index set when the holder was created, so the delegate
        // that inflated a row is the one that binds it.
        delegates[holder.itemViewType].bind(holder, items[position], position)
    }

    override fun getItemCount(): Int = items.size
}
