package app.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Keeps the activity and item view for subclasses. getRootView returns the view passed to the
 * constructor.
 */
open class BaseViewHolder(private val activity: BaseActivity, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val rootView: View

    init {
        rootView = itemView
    }

    protected fun getActivity(): BaseActivity {
        return activity
    }

    protected fun getRootView(): View {
        return rootView
    }
}
