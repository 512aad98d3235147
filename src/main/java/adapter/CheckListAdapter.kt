/*
 * Backs a RecyclerView list whose rows all share one view type, picked from the Type given at
 * construction: call, billing, subscription, SMS or team-member rows, each with its own view
 * holder. When the list is null or empty, getItemViewType reports the placeholder code,
 * getItemCount reports 1, and onBindViewHolder fills a TextInfoViewHolder with a message and icon
 * chosen by Type. Items arrive through setItems or addItems. The optional listeners are handed to
 * the holders at bind time. The element type T must match the Type, because binding casts each
 * item to the class that Type expects.
 */
package adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.Callback2
import adapters.Callback3
import app.base.BaseAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.BillVO
import com.bribeza.bean.Call
import com.bribeza.bean.ContactItem
import com.bribeza.bean.SmsVO
import com.bribeza.bean.Subscription
import com.bribeza.ui.activity.CheckListActivity.Type
import com.bribeza.ui.viewHolder.BillingHistoryViewHolder
import com.bribeza.ui.viewHolder.CallHistoryViewHolder
import com.bribeza.ui.viewHolder.SmsViewHolder2
import com.bribeza.ui.viewHolder.SubscriptionViewHolder
import com.bribeza.ui.viewHolder.TeamMemberViewHolder
import com.bribeza.ui.viewHolder.TextInfoViewHolder
import com.bribeza.utils.ResourceUtils

/**
 * One view type covers the whole list, chosen by Type. A null or empty list shows a single
 * placeholder row instead.
 */
class CheckListAdapter<T>(
    activity: BaseActivity,
    type: Type,
) : BaseAdapter<RecyclerView.ViewHolder>(activity) {

    /**
     * Holds the caller's list itself, not a copy, so clearItems and addItems change the list that
     * was passed to setItems.
     */
    private var items: MutableList<T>? = null
    private var callListener: Callback2<Call>? = null
    private var smsListener: Callback2<SmsVO>? = null
    private var reSubListener: Callback3<Subscription>? = null
    private val TYPE_BILLING = 2
    private val TYPE_CALL = 1
    private val TYPE_CONTACT = 5
    /**
     * Marks the single placeholder row; it differs from every content code, so getItemCount can
     * tell the empty state apart.
     */
    private val TYPE_EMPTY = 255
    private val TYPE_SMS = 4
    private val TYPE_SUBSCRIPTION = 3
    /**
     * Fixed for the adapter's lifetime; it alone decides the view type of every non-placeholder
     * row.
     */
    private val type: Type

    /**
     * True only for a non-null, empty list; a null list gives false even though the placeholder
     * row is shown.
     */
    val isEmpty: Boolean
        get() = items?.isEmpty() == true

    /**
     * The view type does not depend on position, so position 0 stands for the whole list: an empty
     * or null list counts one placeholder row.
     */
    override fun getItemCount(): Int = if (getItemViewType(0) == this.TYPE_EMPTY) 1 else items?.size ?: 0

    init {
        this.type = type
    }

    fun clearItems() {
        items?.clear()
        notifyDataSetChanged()
    }

    fun getItems(): MutableList<T>? = items

    fun setItems(list: MutableList<T>) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * An empty argument changes nothing and leaves a null list null.
     */
    fun addItems(items: MutableList<T>) {
        if (!items.isEmpty()) {
            if (this.items == null) {
                this.items = ArrayList()
            }
            if (this.items!!.isEmpty()) {
                // The placeholder row is replaced, so the whole list is refreshed.
                this.items?.addAll(items)
                notifyDataSetChanged()
                return
            }
            this.items?.addAll(items)
            items.size.let {
                // The insert starts at the old size: with 10 rows and 5 added, the size becomes 15
                // and rows 10 to 14 are announced.
                notifyItemRangeInserted(this.items!!.size - it, it)
            }
        }
    }

    fun setCallListener(listener: Callback2<Call>) {
        callListener = listener
    }

    fun setSmsListener(listener: Callback2<SmsVO>) {
        smsListener = listener
    }

    fun setReSubListener(reSubVirtualPhoneListener: Callback3<Subscription>) {
        reSubListener = reSubVirtualPhoneListener
    }

    /**
     * Position is ignored; the answer depends only on whether the list is empty and on type.
     */
    override fun getItemViewType(position: Int) = if (items.isNullOrEmpty()) this.TYPE_EMPTY
    else when (type) {
            Type.Call -> TYPE_CALL
            Type.Billing -> TYPE_BILLING
            Type.Subscription -> TYPE_SUBSCRIPTION
            Type.Sms -> TYPE_SMS
            Type.TeamMember -> TYPE_CONTACT
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val itemType = getItemViewType(position)
        // Call and SMS rows get an object with no overrides when no listener is set, so the holder
        // always receives a non-null callback. Each branch casts the item, so a T that does not
        // match type throws ClassCastException.
        if (itemType == this.TYPE_CALL)
            (holder as CallHistoryViewHolder).bind(
                items!![position] as Call,
                callListener ?: object : Callback2<Call> {  },
            )
        else if (itemType == this.TYPE_BILLING)
            (holder as BillingHistoryViewHolder).bindBill(items!![position] as BillVO)
        else if (itemType == this.TYPE_SUBSCRIPTION) {
            (holder as SubscriptionViewHolder).bind(
                items!![position] as Subscription,
                object : Callback3<Subscription> {
                    // Forwards to reSubListener only if one is set, and returns 0 whatever that
                    // listener returns.
                    override fun onCallback(item: Subscription): Int {
                        reSubListener?.onCallback(item)
                        return 0
                    }
                },
            )
        } else if (itemType == this.TYPE_SMS) {
            (holder as SmsViewHolder2).bind(
                items!![position] as SmsVO,
                smsListener ?: object : Callback2<SmsVO> {  },
            )
        } else if (itemType == TYPE_CONTACT)
            (holder as TeamMemberViewHolder).bind(items!![position] as ContactItem, null)
        else {
            val info = holder as TextInfoViewHolder
            // TeamMember has no empty message, so its placeholder row is left as the holder
            // created it.
            when (type) {
                Type.Call -> info.bindWithoutTitle(ResourceUtils.loadString(R.string.text_no_call_items), R.mipmap.kuaibosao_icon_jilu)
                Type.Billing -> info.bindWithoutTitle(ResourceUtils.loadString(R.string.text_no_bill_items), R.mipmap.kuaibosao_icon_jilu)
                Type.Subscription -> info.bindWithoutTitle(ResourceUtils.loadString(R.string.text_no_sub_items), R.mipmap.kuaibosao_icon_jilu)
                Type.Sms -> info.bindWithoutTitle(ResourceUtils.loadString(R.string.text_no_sms_items), R.mipmap.kuaibosao_icon_jilu)
                else ->  {}
            }
        }
    }

    /**
     * Only the placeholder holder is created with the parent view; the content holders take just
     * the activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when {
                viewType == this.TYPE_CALL -> CallHistoryViewHolder.create(activity)
                viewType == this.TYPE_BILLING -> BillingHistoryViewHolder.create(activity)
                viewType == this.TYPE_SUBSCRIPTION -> SubscriptionViewHolder.create(activity)
                viewType == this.TYPE_SMS -> SmsViewHolder2.create(activity)
                viewType == this.TYPE_CONTACT -> TeamMemberViewHolder.create(activity)
                else -> TextInfoViewHolder.create(activity, parent)
            }
}
