package app.base

import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Holds the activity so subclasses can reach it through getActivity.
 */
abstract class BaseAdapter<T : RecyclerView.ViewHolder?>(activity: BaseActivity) :
    RecyclerView.Adapter<T>() {
    // Subclasses read it both as a property and through getActivity.
    protected val activity: BaseActivity = activity
        @JvmName("currentActivity") get

    protected fun getActivity(): BaseActivity {
        return activity
    }
}
