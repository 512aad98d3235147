/*
 * Shows RecordInfoVO entries as RecordInfoHolder rows, or one TextInfoViewHolder row with the
 * no-record text and image when there are none. Only the list's emptiness picks the view type, at
 * every position. setRecords replaces the list and redraws all rows.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.RecordInfoVO
import com.bribeza.ui.viewHolder.RecordInfoHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.ResourceUtils

class RecordAdapter(activity: BaseActivity) : BaseAdapter<RecyclerView.ViewHolder>(activity) {

    private val emptyViewType = 1
    private val itemViewType = 2

    private var records: List<RecordInfoVO> = ArrayList()

    fun setRecords(data: List<RecordInfoVO>) {
        records = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row so the placeholder appears. For example, 0 records
        // give 1 row and 5 records give 5.
        return if (records.isNotEmpty()) records.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (records.isEmpty()) emptyViewType else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Because the type ignores position, this cast matches whatever onCreateViewHolder built
        // for the current list state.
        if (getItemViewType(position) == itemViewType) {
            (holder as RecordInfoHolder).bind(records[position])
        } else {
            (holder as TextInfoViewHolder).bindWithoutTitle(ResourceUtils.loadString(R.string.no_record), R.drawable.no_record)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyViewType -> TextInfoViewHolder.create(activity, parent)
            itemViewType -> RecordInfoHolder.create(activity)
            else -> throw IllegalArgumentException("no fund view type: $viewType")
        }
    }
}
