package app.base

import androidx.recyclerview.widget.RecyclerView
import com.bribeza.base.BaseActivity

/**
 * Holds the activity so subclasses can reach it through getActivity.
 */
abstract class BaseAdapter<T : RecyclerView.ViewHolder?>(private val activity: BaseActivity) :
    RecyclerView.Adapter<T>() {
    protected fun getActivity(): BaseActivity {
        return activity
    }
}
