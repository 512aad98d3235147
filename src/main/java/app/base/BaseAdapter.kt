package app.base

import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Holds the activity so subclasses can reach it through getActivity.
 */
abstract class BaseAdapter<T : RecyclerView.ViewHolder?>(activity: BaseActivity) :
    RecyclerView.Adapter<T>() {
<<<<<<< HEAD
    // Subclasses read it both as a property and through the getter below.
    protected val activity: BaseActivity = activity
        @JvmName("adapterActivity") get
=======
    // Subclasses read it both as a property and through getActivity.
    protected val activity: BaseActivity = activity
        @JvmName("currentActivity") get
>>>>>>> area-numbers

    protected fun getActivity(): BaseActivity {
        return activity
    }
}
