package app.base

import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Holds the activity so subclasses can reach it through getActivity.
 */
abstract class BaseAdapter<T : RecyclerView.ViewHolder?>(activity: BaseActivity) :
    RecyclerView.Adapter<T>() {
    // Subclasses read it both as a property and through the getter below.
    protected val activity: BaseActivity = activity
        @JvmName("adapterActivity") get

    protected fun getActivity(): BaseActivity {
        return activity
    }
}
