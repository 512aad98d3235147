/*
 * A subclass supplies convert; the adapter inflates layoutId for each new row without attaching it
 * to the parent, then binds list[position].
 */
package recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import viewholder.ViewHolder

/**
 * A one-layout list adapter: each row inflates [layoutId] and convert binds the item at its
 * position. The list is kept by reference, so refresh shows changes made to it.
 */
abstract class BaseRecyclerAdapter<T>(
    protected val context: Context,
    private val layoutId: Int,
    protected val list: List<T>
) : RecyclerView.Adapter<ViewHolder>() {

    abstract fun convert(holder: ViewHolder, t: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the live list, so after the list changes elsewhere, refresh must run before rows
        // rebind or positions may point past its end.
        convert(holder, list[position], position)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Rebinds all rows without item animations and reads the item count from the list again.
     */
    fun refresh() {
        notifyDataSetChanged()
    }
}
