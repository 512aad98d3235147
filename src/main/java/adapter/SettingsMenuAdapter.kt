/*
 * Builds the settings screen as a RecyclerView list of menu rows, optionally preceded by a free
 * trial banner. updateAccountType rebuilds the whole row list, adding four extra rows for the
 * "Owner" type, while updateFreeTrial stores the trial info that decides whether the banner shows
 * and rewrites the first row's trial subtitle. Because updateFreeTrial touches the list only once
 * it has rows, calling it before updateAccountType just stores the info, which the later rebuild
 * then reads. Bound rows are offset by the banner's size, and each row's click either opens an
 * activity or calls MenuActionListener.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAdapter
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.FreeTrialInfo
import com.bribeza.ui.activity.BillingActivity
import com.bribeza.ui.activity.CheckListActivity
import com.bribeza.ui.activity.MyAccountActivity
import com.bribeza.ui.activity.PhoneNumberActivity
import com.bribeza.ui.activity.RecordingListActivity
import com.bribeza.ui.activity.SMSTemplateActivity
import com.bribeza.ui.activity.TaskListActivity
import com.bribeza.ui.activity.TeamMemberActivity
import com.bribeza.ui.activity.TeamSettingActivity
import com.bribeza.ui.viewHolder.FreeTrialViewHolder
import com.bribeza.ui.viewHolder.SettingItemHolder
import com.bribeza.utils.ResourceUtils

class SettingsMenuAdapter(activity: BaseActivity, private val listener: MenuActionListener) :
    BaseAdapter<RecyclerView.ViewHolder>(activity) {
    /**
     * Only these two types are handled; any other value makes onBindViewHolder and
     * onCreateViewHolder throw.
     */
    private val itemViewType: Int = 0x11
    private val freeTrialViewType: Int = 0x22

    /**
     * Null until updateFreeTrial supplies it; a null value hides the banner and leaves the phone
     * numbers subtitle empty.
     */
    private var freeTrialInfo: FreeTrialInfo? = null
    /**
     * Starts empty so the first updateAccountType with a non-empty type builds the list, while a
     * call with an empty type at that point does nothing.
     */
    private var accountType: String = ""
    /**
     * Menu rows in display order, excluding the banner; once built, the phone numbers row is at
     * index 0, which updateFreeTrial relies on when it replaces that index.
     */
    private val items = mutableListOf<MenuItem>()


    /**
     * Subtitle and margins are mutable so a row can be adjusted after construction and before it
     * is added.
     */
    class MenuItem(
        val title: String,
        val iconResId: Int,
        val clickListener: View.OnClickListener,
        val divider: Boolean
    ) {
        var subtitle = ""
        // Both margins default to px20, and updateAccountType overrides them on a few rows.
        var startMargin = ResourceUtils.getPixelSize(R.dimen.px20)
        var endMargin = ResourceUtils.getPixelSize(R.dimen.px20)
    }

    // The free trial banner occupies the first row when it is to be shown
    private fun getBannerSize(): Int {
        return freeTrialInfo?.let {
            // A showFreeTrial of 0 hides the banner; any other value shows it.
            if (it.showFreeTrial == 0) 0 else 1
        } ?: 0
    }


    fun updateFreeTrial(trialInfo: FreeTrialInfo?) {
        this.freeTrialInfo = trialInfo
        // Skipped while the list is empty, so an early call only stores the info for
        // updateAccountType to use.
        if (items.size > 0) {
            // Drops the old phone numbers row and inserts a fresh one at the same index, so no
            // other row moves.
            items.removeAt(0)
            val phoneNumberItem = MenuItem(
                ResourceUtils.loadString(R.string.phone_numbers),
                R.drawable.tsk_circle_icon,
                View.OnClickListener {
                    PhoneNumberActivity.open(activity)
                },
                true
            )

            freeTrialInfo?.let {
                if (it.freeTrial == 1) {
                    // Here the subtitle needs freeTrial 1 and status 1, whereas updateAccountType
                    // checks freeTrial 1 and a non-zero days; e.g. freeTrial 1, status 1 and days
                    // 3 put 3 in place of {value}.
                    if (it.status == 1) {
                        phoneNumberItem.subtitle =
                            ResourceUtils.loadString(R.string.trial_days_left)
                                .replace("{value}", it.days.toString())
                    }
                }
            }

            items.add(0, phoneNumberItem)
        }
        // Refreshes even when the list was empty, since the banner row may appear or vanish.
        notifyDataSetChanged()

    }

    fun updateAccountType(targetAccountType: String) {
        // The same type means no rebuild, so the trial subtitle is not recomputed here;
        // updateFreeTrial covers that case.
        if (targetAccountType == accountType) {
            return
        }
        accountType = targetAccountType
        // Rebuilt from scratch, so rows from a previous type never linger.
        items.clear()

        val phoneNumberItem =
            MenuItem(
                ResourceUtils.loadString(R.string.phone_numbers),
                R.drawable.tsk_circle_icon,
                View.OnClickListener {
                    PhoneNumberActivity.open(activity)
                },
                true
            )


        freeTrialInfo?.let {
            if (it.freeTrial == 1 && it.days != 0) {
                phoneNumberItem.subtitle = ResourceUtils.loadString(R.string.trial_days_left)
                    .replace("{value}", it.days.toString())
            }
        }
        items.add(phoneNumberItem)
        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.team_members),
                R.drawable.tsk_team_icon,
                View.OnClickListener {
                    TeamMemberActivity.start(activity)
                },
                false
            )
        )

        // Exact, case-sensitive match; only "Owner" adds billing, call check list, SMS
        // verification and subscription, giving 14 rows instead of 10.
        if (accountType == "Owner") {
            items.add(
                MenuItem(
                    ResourceUtils.loadString(R.string.billing),
                    R.drawable.tsk_billing_icon,
                    View.OnClickListener {
                        BillingActivity.launch(activity)
                    },
                    false
                )
            )

            items.add(
                MenuItem(
                    ResourceUtils.loadString(R.string.checkList),
                    R.drawable.tsk_check_list_icon,
                    View.OnClickListener {
                        // The three check list rows open the same activity and differ only in the
                        // Type they pass.
                        CheckListActivity.start(activity, CheckListActivity.Type.Call)
                    },
                    true
                )
            )

            items.add(
                MenuItem(
                    ResourceUtils.loadString(R.string.sms_verify),
                    R.drawable.tsk_sms_list_icon,
                    View.OnClickListener {
                        CheckListActivity.start(activity, CheckListActivity.Type.Sms)
                    },
                    false
                )
            )

            items.add(
                MenuItem(
                    ResourceUtils.loadString(R.string.subscription),
                    R.drawable.tsk_subscription_icon,
                    View.OnClickListener {
                        CheckListActivity.start(activity, CheckListActivity.Type.Subscription)
                    },
                    false
                )
            )
        }


        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.team_settings),
                R.drawable.tsk_team_setting_icon,
                View.OnClickListener {
                    TeamSettingActivity.start(activity)
                },
                false
            )
        )

        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.sms_template),
                R.drawable.tsk_sms_templates_icon,
                View.OnClickListener {
                    SMSTemplateActivity.start(activity)
                },
                false
            )
        )

        val todoListItem = MenuItem(
            ResourceUtils.loadString(R.string.todoList),
            R.drawable.tsk_todolist_icon,
            View.OnClickListener {
                TaskListActivity.start(activity)
            },
            true
        )
        todoListItem.endMargin = ResourceUtils.getPixelSize(R.dimen.px45)
        items.add(todoListItem)


        val recordingListItem = MenuItem(
            ResourceUtils.loadString(R.string.recording_list),
            R.drawable.tsk_recording_icon,
            View.OnClickListener {
                RecordingListActivity.start(activity)
            },
            true
        )
        recordingListItem.startMargin = ResourceUtils.getPixelSize(R.dimen.px45)
        items.add(recordingListItem)

        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.feedback),
                R.drawable.tsk_speed_dial_icon,
                View.OnClickListener {
                    // Feedback, leaving the team and logout go to the host through
                    // MenuActionListener instead of opening an activity here.
                    listener.onThirdAction()
                },
                true
            )
        )
        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.my_account),
                R.drawable.tsk_my_account_icon,
                View.OnClickListener {
                    MyAccountActivity.launch(activity)
                },
                true
            )
        )
        items.add(
            MenuItem(
                ResourceUtils.loadString(R.string.team_leave),
                R.drawable.tsk_app_guide_icon,
                View.OnClickListener { listener.onSecondAction() },
                false
            )
        )
        val logOutItem = MenuItem(
            ResourceUtils.loadString(R.string.logout),
            R.drawable.tsk_exit_icon,
            View.OnClickListener {
                listener.onFirstAction()
            },
            false
        )
        // The logout row alone gets a px60 start margin.
        logOutItem.startMargin = ResourceUtils.getPixelSize(R.dimen.px60)
        items.add(logOutItem)

        // One full refresh after all rows are in place.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // E.g. an owner with the banner shown has 1 + 14 = 15 rows.
        return getBannerSize() + items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the banner, and only when getBannerSize is 1.
        return if (position == 0 && getBannerSize() > 0) {
            freeTrialViewType
        } else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == itemViewType) {
            val viewHolder = holder as SettingItemHolder
            // Offset by the banner, so position 1 reads items[0] when the banner shows and
            // items[1] when it does not.
            val item = items[position - getBannerSize()]
            viewHolder.bind(
                item.title,
                item.subtitle,
                item.iconResId,
                item.clickListener,
                item.divider,
                item.startMargin,
                item.endMargin
            )
        } else if (viewType == freeTrialViewType) {
            val viewHolder = holder as FreeTrialViewHolder
            // freeTrialInfo is non-null here, since this type is returned only when getBannerSize
            // found a non-null info.
            viewHolder.bind(freeTrialInfo!!)
        } else {
            throw IllegalArgumentException("no found viewType: $viewType")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            SettingItemHolder.create(activity)
        } else if (viewType == freeTrialViewType) {
            return FreeTrialViewHolder.create(activity)
        } else {
            throw IllegalArgumentException("no found viewType: $viewType")
        }
    }

    /**
     * onFirstAction is wired to logout, onSecondAction to leaving the team and onThirdAction to
     * feedback.
     */
    interface MenuActionListener {
        fun onFirstAction()
        fun onSecondAction()
        fun onThirdAction()
    }
}
