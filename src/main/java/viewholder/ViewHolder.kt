/*
 * Caches the views of one row by id, so each id's findViewById runs once per holder and later
 * binds reuse the stored view.
 */
package viewholder

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A plain row holder that finds (and keeps) the row's views by id. */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    fun getView(id: Int): View {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view
    }
}
