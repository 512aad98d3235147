/*
 * Shows SubTaskVO rows in list order; setSubTasks adopts the caller's list, and addSubTasks later
 * appends to that same list.
 */
package adapter

import android.view.ViewGroup
import app.base.BaseAdapter
import com.blankj.utilcode.util.LogUtils
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SubTaskVO
import com.bribeza.ui.viewHolder.SubTaskViewHolder

class SubTaskAdapter(activity: BaseActivity) :
  BaseAdapter<SubTaskViewHolder>(activity) {

  private var subTasks: MutableList<SubTaskVO> = mutableListOf()

  override fun onBindViewHolder(holder: SubTaskViewHolder, position: Int) {
    LogUtils.w(subTasks[position])
    holder.bind(it = subTasks[position])
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): SubTaskViewHolder {
    return SubTaskViewHolder.create(activity)
  }

  fun setSubTasks(subTasks: MutableList<SubTaskVO>) {
    this.subTasks = subTasks
    notifyDataSetChanged()
  }

  fun addSubTasks(subTasks: List<SubTaskVO>) {
    this.subTasks.addAll(subTasks)
    // The range starts at the first new slot: with 3 rows and 2 added, size is 5, so it starts at
    // 3.
    notifyItemRangeInserted(this.subTasks.size - subTasks.size, subTasks.size)
  }

  override fun getItemCount(): Int {
    return subTasks.size
  }

}
