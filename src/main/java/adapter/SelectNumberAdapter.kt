/*
 * Lists selectable phone numbers and has three display states, chosen by the numbers list. A null
 * list shows nothing, an empty list shows one info row, and a non-empty list shows one number row
 * per item. The info row shows a role-specific empty message when not loading and a hint while
 * loading. setNumbers and setLoading each rebind the whole list, so either can switch the state.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.Callback3
import app.base.BaseAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SelectNumberItem
import com.bribeza.init.TextrApplication
import com.bribeza.ui.viewHolder.SelectNumberViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.ResourceUtils

class SelectNumberAdapter(
    activity: BaseActivity,
    private val editable: Boolean,
    private val itemListener: Callback3<SelectNumberItem>
) : BaseAdapter<RecyclerView.ViewHolder>(activity) {

    private var numbers: List<SelectNumberItem>? = null
    private var loading = false
    /**
     * These two values are the only view types onCreateViewHolder accepts.
     */
    private val itemViewType = 1
    private val footerViewType = 2

    fun setNumbers(list: List<SelectNumberItem>?) {
        this.numbers = list
        notifyDataSetChanged()
    }

    fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
        notifyDataSetChanged()
    }

    /**
     * A null list gives 0 rows, an empty list gives 1 (the info row), and 4 numbers give 4.
     */
    override fun getItemCount(): Int = when {
        numbers != null && numbers!!.isEmpty() ->
            1
        else ->
            numbers?.size ?: 0
    }

    /**
     * The type depends only on whether the list is empty, not on position. A null list gives the
     * item type, but it then has no rows to bind.
     */
    override fun getItemViewType(position: Int): Int = when {
        numbers == null || numbers!!.isNotEmpty() ->
            itemViewType
        else ->
            footerViewType
    }

    /**
     * The info row checks the role saved in the cached handshake: "Owner" gets the owner text and
     * any other role the member text. While loading, it shows the hint with no title.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when {
        getItemViewType(position) == itemViewType ->
            (holder as SelectNumberViewHolder).bindNumber(numbers!![position], editable, itemListener)
        !loading -> {
            val infoHolder = holder as TextInfoViewHolder
            val resources = ResourceUtils
            val description = when (TextrApplication.getInstance().cacheDaoManager.handShaking.role) {
                "Owner" -> resources.loadString(R.string.select_number_empty_owner)
                else -> resources.loadString(R.string.select_number_empty_member)
            }
            infoHolder.bind(resources.loadString(R.string.no_number_title), description, R.mipmap.icon_go_to_web)
        }
        else -> {
            val infoHolder = holder as TextInfoViewHolder
            val resources = ResourceUtils
            infoHolder.bindWithoutTitle(
                resources.loadString(R.string.select_number_hint),
                R.mipmap.icon_phone_numbers_illustration
            )
        }
    }

    /**
     * Any other view type throws, so getItemViewType must only return the two types above.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        itemViewType -> SelectNumberViewHolder.create(activity)
        footerViewType -> TextInfoViewHolder.create(activity, parent)
        else -> throw IllegalArgumentException()
    }
}
