/*
 * Lays out a phone number's detail screen as one RecyclerView list built from a single
 * NumberDetailVO: an add-contact row and a plan row, then a user section with a header and one row
 * per user, then an optional recharge tip row. Until setNumberDetail supplies the data every
 * section size is 0, so the list is empty. getItemCount, getItemViewType and onBindViewHolder each
 * recompute the section sizes from that one object, so they stay in step on the same offsets.
 * Clicks go outward: the add row and confirmed contact removals report through DetailListener, the
 * plan row opens ChangePlanActivity, and the editable flag decides whether user rows get a removal
 * menu.
 */
package adapter

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.ViewClickListener
import app.base.BaseAdapter
import app.preview.AlertDialogBuilder
import app.preview.CornerMenuDialog
import app.preview.MenuItem
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberDetailVO
import com.bribeza.ui.activity.ChangePlanActivity
import com.bribeza.ui.viewHolder.CancelNumberViewHolder
import com.bribeza.ui.viewHolder.HeadFootTagHolder
import com.bribeza.ui.viewHolder.NumberPropertyViewHolder
import com.bribeza.ui.viewHolder.RechargeTipHolder
import com.bribeza.ui.viewHolder.TeamMemberViewHolder
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.OperationHolder

class NumberDetailAdapter(activity: BaseActivity, private val listener: DetailListener) :
    BaseAdapter<RecyclerView.ViewHolder>(activity) {

    /**
     * Single source of every row; while null, each size helper returns 0.
     */
    private var numberDetail: NumberDetailVO? = null

    /**
     * Read only at bind time; setEditable does not refresh, so a change shows only on rows bound
     * afterwards.
     */
    private var editable: Boolean = false
    /**
     * Kept below 0x10 so the high-nibble test in onCreateViewHolder maps it to HeadFootTagHolder,
     * while the row types all sit in 0x10 to 0x13.
     */
    private val headerViewType: Int = 0x02
    private val planViewType: Int = 0x10
    private val contactViewType: Int = 0x11
    private val rechargeViewType: Int = 0x12
    private val addViewType: Int = 0x13

    // Header row plus one row per user; no rows when the user list is empty
    private fun getContactSize(): Int {
        if (numberDetail == null) {
            return 0
        }
        // A null number or a null users list falls to the else branch and counts as the header row
        // alone; three users give 4 rows.
        return if (numberDetail?.number?.users?.isEmpty() == true) {
            0
        } else {
            (numberDetail?.number?.users?.size ?: 0) + 1
        }
    }

    private fun getUsersSize(): Int {
        // Two fixed rows, add contact at position 0 and plan at position 1, whenever the detail
        // carries a number, otherwise none.
        return numberDetail?.number?.let { 2 } ?: 0
    }

    private fun getRechargeTipSize(): Int {
        // A freeTrial of 0 hides the tip whatever its text; any other value shows it unless
        // FormatUtils.isEmpty reports the tip empty.
        if (numberDetail?.number?.freeTrial == 0) {
            return 0
        }
        return if (FormatUtils.isEmpty(numberDetail?.rechargeTip)) {
            0
        } else {
            1
        }
    }

    /**
     * Remaining capacity as count minus usedCount, e.g. 5 and 3 give 2; 0 before any detail is
     * set, and a detail without a number throws from the !! calls.
     */
    val availableCount: Int
        get() = numberDetail?.let {
            it.number!!.count - it.number!!.usedCount
        } ?: 0

    fun setNumberDetail(detail: NumberDetailVO) {
        // Replaces the whole data set and redraws everything, since every section offset may
        // shift.
        this.numberDetail = detail
        notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        // Sections sum in display order; e.g. a number with three users and a tip gives 2 + 4 + 1
        // = 7 rows.
        return getUsersSize() + getContactSize() + getRechargeTipSize()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run in row order, each comparing against the running total of the sections before
        // it; with three users and a tip, position 0 is add, 1 plan, 2 header, 3 to 5 contacts and
        // 6 recharge.
        return if (position == 0 && getUsersSize() != 0) {
            addViewType
        } else if (position < getUsersSize() && getUsersSize() != 0) {
            planViewType
        } else if (position == getUsersSize() && getContactSize() != 0) {
            headerViewType
        } else if (position < getUsersSize() + getContactSize() && getContactSize() != 0) {
            contactViewType
        } else if (position == getUsersSize() + getContactSize() && getRechargeTipSize() != 0) {
            rechargeViewType
        } else {
            // Any position outside these sections falls back to the base class type, which
            // onCreateViewHolder treats as a header when it is below 0x10.
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recomputed rather than read from the holder so the branch uses the same offsets as
        // getItemViewType.
        val viewType = getItemViewType(position)
        if (viewType == addViewType) {
            val viewHolder = holder as CancelNumberViewHolder
            viewHolder.bind(
                ResourceUtils.loadString(R.string.add_contact),
                ViewClickListener {
                    // numberDetail is non-null here because the add row exists only when a number
                    // is present.
                    listener.onAddContact(numberDetail!!)
                }
            )
        } else if (viewType == planViewType) {
            val viewHolder = holder as NumberPropertyViewHolder
            viewHolder.bind(numberDetail!!, ViewClickListener {
                numberDetail!!.let {
                    // Shows the number as the telCode in brackets followed by the number with its
                    // first telCode.length characters dropped, e.g. telCode "44" and number
                    // "44123" give "(+44)123"; the last argument is true only for a freeTrial of
                    // 1.
                    ChangePlanActivity.start(
                        activity,
                        it.plan,
                        "(+" + it.number!!.telCode + ")" + it.number!!.number.substring(it.number!!.telCode.length),
                        it.number!!.count,
                        it.number!!.usedCount,
                        it.limit,
                        it.number!!.freeTrial == 1
                    )
                }
            }, editable)

        } else if (viewType == headerViewType) {
            val viewHolder = holder as HeadFootTagHolder
            viewHolder.bindTag(ResourceUtils.loadString(R.string.number_users), true)
        } else if (viewType == contactViewType) {
            val viewHolder = holder as TeamMemberViewHolder
            // Users start one row after the header, so with getUsersSize at 2, position 3 reads
            // users[0].
            val contact = numberDetail!!.number!!.users!![position - getUsersSize() - 1]
            // When not editable the row gets no click listener, so no removal menu can open.
            viewHolder.bind(contact, if (editable) ViewClickListener { view ->
                if (view is OperationHolder) {
                    val pos = IntArray(2) { 0 }
                    view.getLocationInWindow(pos)
                    // The location array holds the view's window rectangle as left, top, right and
                    // bottom, followed by the touch x and y.
                    CornerMenuDialog(activity)
                        .setLocation(
                            intArrayOf(
                                pos[0],
                                pos[1],
                                pos[0] + view.measuredWidth,
                                pos[1] + view.measuredHeight,
                                view.touchX,
                                view.touchY
                            )
                        )
                        .addItem(
                            MenuItem(
                                R.string.remove,
                                ContactRemoveClickListener(
                                    contact
                                ), R.drawable.btn_bw_corner_dialog_menu_bg
                            )
                        ).show().show()
                }
            } else null)
        } else if (viewType == rechargeViewType) {
            val viewHolder = holder as RechargeTipHolder
            // The second argument is true only when the number has days 0 and status 2; a missing
            // number gives false.
            viewHolder.bindTip(
                numberDetail?.rechargeTip ?: "",
                numberDetail?.number?.let {
                    it.days == 0 && it.status == 2
                } ?: false
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types below 0x10 are section headers
        return if (viewType and 0xF0 == 0) {
            // Masking with 0xF0 also routes any fallback type from 0 to 0x0F here.
            HeadFootTagHolder.create(activity)
        } else if (viewType == planViewType) {
            NumberPropertyViewHolder.create(activity)
        } else if (viewType == contactViewType) {
            TeamMemberViewHolder.create(activity)
        } else if (viewType == rechargeViewType) {
            RechargeTipHolder.create(activity)
        } else if (viewType == addViewType) {
            return CancelNumberViewHolder.create(activity)
        } else {
            // Any other type is rejected, so a new row type needs a branch here and in
            // onBindViewHolder.
            throw IllegalArgumentException("no found viewType: $viewType")
        }

    }

    /**
     * onAddContact fires from the add row with the current detail; onTipClick fires once a removal
     * is confirmed, carrying that contact's accountId.
     */
    interface DetailListener {
        fun onAddContact(detail: NumberDetailVO)
        fun onTipClick(num: String)
    }


    /**
     * Bound to one contact per menu, so the confirmation acts on the row that opened it.
     */
    private inner class ContactRemoveClickListener(private val contact: ContactItem) : ViewClickListener
    {

        override fun onClick(view: View?) {
            // Asks for confirmation first; only the positive button reaches confirmRemoveContact.
            AlertDialogBuilder(
                activity
            ).setTitle(ResourceUtils.loadString(R.string.warning))
                .setMessageRes(R.string.delete_this_contact).setLayout(R.layout.remind_check)
                .setPositiveButtonRes(R.string.yes) { dialog: DialogInterface,
                                                   which: Int ->
                    confirmRemoveContact(
                        dialog,
                        which
                    )
                }
                .setNegativeButtonRes(
                    R.string.cancel
                ) { dialog: DialogInterface, which: Int ->
                    dismissDialog(
                        dialog,
                        which
                    )
                }
                .show().show()
        }


        private fun confirmRemoveContact(dialog: DialogInterface, which: Int) {
            // Closes the dialog, then hands the accountId to the host; this adapter does not
            // change its own list here.
            dialog.dismiss()
            listener.onTipClick(contact.accountId)
        }

        private fun dismissDialog(dialog: DialogInterface, which: Int) {
            // Cancel only closes the dialog, with no callback.
            dialog.dismiss()
        }
    }
}
