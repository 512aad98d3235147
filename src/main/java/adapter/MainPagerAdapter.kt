/*
 * Supplies three tab pages to a FragmentTabAdapter and builds the matching custom tab views. The
 * three fragments are created once with the adapter, so getItem hands back the same instance for a
 * given position on every call. Position 0 pairs ContactListFragment with the call icon and title,
 * 1 pairs SmsListFragment with the SMS ones, and 2 pairs TeamInfoFragment with the contact ones.
 * pageCount, getItem and createTabView must stay in step.
 */
package adapter

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import adapters.FragmentTabAdapter
import adapters.TabCallback
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.ui.fragment.ContactListFragment
import com.bribeza.ui.fragment.SmsListFragment
import com.bribeza.ui.fragment.TeamInfoFragment
import com.bribeza.utils.ResourceUtils

class MainPagerAdapter(
    private val activity: BaseActivity,
    onUpdateFinishedListener: TabCallback,
) : FragmentTabAdapter(activity.supportFragmentManager, onUpdateFinishedListener) {

    val pageCount = 3
    private val callFragment = ContactListFragment()
    private val smsFragment = SmsListFragment()
    private val contactsFragment = TeamInfoFragment()

    /**
     * Any position outside 0 to 2 throws IllegalArgumentException.
     */
    override fun getItem(i: Int): Fragment = when (i) {
        0 -> callFragment
        1 -> smsFragment
        2 -> contactsFragment
        else -> throw IllegalArgumentException("out of range")
    }

    override fun getCount() = pageCount

    fun createTabView(tabLayout: TabLayout, position: Int): TabLayout.Tab {
        val tab = tabLayout.newTab()
        // attachToRoot is false because the view is handed to the tab as its custom view below,
        // not added to tabLayout directly.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.layout_custom_tab_item, tabLayout, false)
        // A position outside 0 to 2 sets neither icon nor text, so the layout's defaults stay.
        when (position) {
            0 -> {
                rootView.findViewById<ImageView>(R.id.icon)
                    .setImageDrawable(ResourceUtils.loadDrawable(R.drawable.tab_icon_call))
                rootView.findViewById<TextView>(R.id.text).text =
                    ResourceUtils.loadString(R.string.title_activity_call)
            }
            1 -> {
                rootView.findViewById<ImageView>(R.id.icon)
                    .setImageDrawable(ResourceUtils.loadDrawable(R.drawable.tab_icon_sms))
                rootView.findViewById<TextView>(R.id.text).text =
                    ResourceUtils.loadString(R.string.title_activity_sms_list)
            }
            2 -> {
                rootView.findViewById<ImageView>(R.id.icon)
                    .setImageDrawable(ResourceUtils.loadDrawable(R.drawable.tab_icon_contact))
                rootView.findViewById<TextView>(R.id.text).text =
                    ResourceUtils.loadString(R.string.title_activity_contact)
            }
        }
        tab.customView = rootView
        return tab
    }
}
