/*
 * Shows tasks either from the full tasks list or, during a search, from filteredTasks, which
 * filter rebuilds from tasks; mode chooses which list the row methods read. When the chosen list
 * is empty, a single placeholder row is shown instead, so getItemCount, onBindViewHolder and
 * onCreateViewHolder all go through getItemViewType, which depends only on mode and list sizes.
 * setTasks has to run first: before it, the count is 0, filter returns early, and addTasks and
 * getDisplayList in full mode reach tasks!! on a null list.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import adapters.Callback
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TaskVO
import com.bribeza.ui.viewHolder.TaskViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.ResourceUtils
import app.text.KeywordMatcher

class TaskAdapter(activity: BaseActivity, private var onClickCallback: Callback<TaskVO>) :
  BaseAdapter<RecyclerView.ViewHolder>(activity = activity) {

  private val viewTypeEmpty = 1
  private val viewTypeItem = 2

  // 界面也有两种状态，一种全部列表、另一种为搜索结果

  private var modeAll = 0
  /**
   * Any value other than these two makes getItemViewType return 0, which the row methods reject
   * with IllegalStateException.
   */
  private var modeSearch = 1
  private var mode: Int = modeAll

  // 数据只有一份，所有任务列表、过滤的任务列表都是在原始任务基础上筛选的
  private var tasks: MutableList<TaskVO>? = null

  // 过滤任务
  private var filteredTasks: MutableList<TaskVO> = mutableListOf<TaskVO>()

  fun getDisplayList(): MutableList<TaskVO> {
    return if (mode == modeAll) {
      tasks!!
    } else if (mode == modeSearch) {
      filteredTasks
    } else {
      ArrayList()
    }
  }

  /**
   * True when nothing has been set, or when the list that mode selects is empty.
   */
  fun isListEmpty() =
    tasks == null || (mode == modeAll && tasks!!.isEmpty()) || (mode != modeAll && (mode != modeSearch || filteredTasks.isEmpty()))


  fun filter(keyword: String) {
    LogUtils.w(keyword)
    if (tasks == null) return
    // The mode follows KeywordMatcher.isEmpty, but filteredTasks is rebuilt either way.
    val shouldMatchAll = KeywordMatcher.isEmpty(keyword)
    mode = if (shouldMatchAll) {
      modeAll
    } else {
      modeSearch
    }
    filteredTasks.clear()
    tasks!!.forEach {
      // Each of the four fields is matched as a plain substring after both sides are lowercased,
      // so "Sale" matches the campaign "SUMMER SALE".
      val matchCampaign = it.campaignName.lowercase().contains(keyword.lowercase(), ignoreCase = false)
      val matchFrom = it.from.lowercase().contains(keyword.lowercase(), ignoreCase = false)
      val matchTo = it.to.lowercase().contains(keyword.lowercase(), ignoreCase = false)
      val matchTranslation = it.text.lowercase().contains(keyword.lowercase(), ignoreCase = false)
      if (matchCampaign || matchFrom || matchTo || matchTranslation) {
        filteredTasks.add(it)
      }
    }
    notifyDataSetChanged()
  }

  fun setTasks(tasks: MutableList<TaskVO>) {
    LogUtils.w(tasks)
    this.tasks = tasks
    notifyDataSetChanged()
  }

  fun addTasks(tasks: List<TaskVO>) {
    if (mode == modeAll) {
      tasks.forEach {
        // Matching uses TaskVO equality: an equal task replaces the old one in place, and any
        // other task is appended.
        val index = this.tasks!!.indexOf(it)
        if (index == -1) {
          this.tasks?.add(it)
        } else this.tasks!![index] = it
      }
    } else if (mode == modeSearch) {
      // In search mode, only tasks already in filteredTasks are replaced, and new ones are added
      // to neither list.
      tasks.forEach {
        val index = filteredTasks.indexOf(it)
        if (index != -1) {
          filteredTasks[index] = it
        }
      }
    } else {
      // 不会走到这里
      val a = mutableListOf<TaskVO>()
    }

    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return when (tasks) {
      null -> 0
      else -> when (getItemViewType(0)) {
        viewTypeEmpty -> {
          1
        }

        viewTypeItem -> {
          if (mode == modeAll) {
            tasks!!.size
          } else if (mode == modeSearch) {
            filteredTasks.size
          } else 0
        }

        else -> throw IllegalStateException("getItemCount 没有对应的状态")
      }
    }
  }

  // 存在空状态
  override fun getItemViewType(position: Int): Int {
    return if (mode == modeAll) {
      // With tasks null this is false, so the type is item; getItemCount handles that case by
      // returning 0 before it asks.
      val isEmpty = tasks?.size == 0
      if (isEmpty) viewTypeEmpty
      else viewTypeItem
    } else if (mode == modeSearch) {
      if (filteredTasks.size == 0) viewTypeEmpty
      else viewTypeItem
    } else {
      0
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Position 0 stands for every row, since the type never varies by position.
    val viewType = getItemViewType(0)
    when (viewType) {
      viewTypeEmpty -> {
        (holder as TextInfoViewHolder)
          .bindWithoutTitle(
            text = ResourceUtils.loadString(R.string.task_empty),
            iconResId = R.mipmap.campaign_empty_state,
          )
        LogUtils.d(position)
      }

      viewTypeItem -> {
        (holder as TaskViewHolder)
        if (mode == modeAll) {
          LogUtils.w(tasks!![position])
          holder.bind(tasks!![position], onClickCallback)
        } else if (mode == modeSearch) {
          LogUtils.w(filteredTasks[position])
          holder.bind(filteredTasks[position], onClickCallback)
        }
      }

      else -> throw IllegalStateException("onBindViewHolder 没有对应的 viewType: $viewType")
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    LogUtils.w(viewType)
    return when (viewType) {
      viewTypeEmpty -> {
        TextInfoViewHolder.CREATOR.create(activity = activity, parent = parent)
      }

      viewTypeItem -> {
        TaskViewHolder.create(activity = activity)
      }

      else -> throw IllegalStateException("onCreateViewHolder 没有对应的 viewType: $viewType")
    }
  }

}
