package app.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Keeps the activity and item view for subclasses. getRootView returns the view passed to the
 * constructor.
 */
open class BaseViewHolder(protected val activity: BaseActivity, itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected val rootView: View

    /** The item view under the name the holders use for it. */
    protected val mItemView: View
        get() = rootView

    init {
        rootView = itemView
    }
}
