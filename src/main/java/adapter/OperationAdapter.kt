/*
 * Shows UserProfile entries as RecentCallViewHolder rows, or a single TextInfoViewHolder
 * placeholder row when the list is empty. Only the list's emptiness decides the view type, never
 * the position, and getItemCount and onBindViewHolder both branch on it, so the empty state always
 * yields exactly one row. setItems and removeItem change the list and redraw all rows. The
 * OperationListener is handed to every item holder.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.SmsClickListener
import app.account.UserProfile
import app.base.BaseAdapter
import com.bribeza.base.BaseActivity
import com.bribeza.ui.viewHolder.RecentCallViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.widget.OperationHolder

/**
 * 类名：OperationAdapter
 * 描述：最近沟通adapter
 */
class OperationAdapter(activity: BaseActivity, private val listener: OperationListener)
    : BaseAdapter<RecyclerView.ViewHolder>(activity) {

    private val TYPE_EMPTY = 1
    private val TYPE_ITEM = 2

    /**
     * setItems adopts the caller's MutableList itself, so removeItem removes from that same list
     * object.
     */
    private var items: MutableList<UserProfile> = mutableListOf()

    fun removeItem(vo: UserProfile) {
        items.remove(vo)
        notifyDataSetChanged()
    }

    fun setItems(result: MutableList<UserProfile>) {
        items = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // With 0 profiles the type is TYPE_EMPTY and the count is 1. With 3 profiles the count is
        // 3.
        return when(getItemViewType(0)) {
            TYPE_EMPTY -> {
                1
            }
            TYPE_ITEM -> {
                items.size
            }
            else -> {
                throw IllegalStateException("getItemCount 没有对应的状态")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.size == 0) TYPE_EMPTY else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(val viewType = getItemViewType(0)) {
            // The placeholder row is left unbound here.
            TYPE_EMPTY -> {

            }
            TYPE_ITEM -> {
                (holder as RecentCallViewHolder).bind(items[position])
            }
            else -> {
                throw IllegalStateException("onBindViewHolder 没有对应的 viewType: $viewType")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_EMPTY -> {
                TextInfoViewHolder.create(activity, parent)
            }
            TYPE_ITEM -> {
                RecentCallViewHolder.create(activity, listener)
            }
            else -> {
                throw IllegalStateException("onCreateViewHolder 没有对应的 viewType: $viewType")
            }
        }
    }

    interface OperationListener: SmsClickListener<UserProfile> {

        fun onItemAction(holder: OperationHolder, profile: UserProfile)

        fun onConfirm(text: String, isPassed: Boolean, isBlack: Boolean)

        fun onDismiss()

    }
}
