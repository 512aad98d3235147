/*
 * Tests the main activity for a signed-in user: its tabs, handshake notices, push token, tag
 * preload, unread badge, team switching, and the Me tab's balance and session handling. Each test
 * signs up through ContactTestSupport and sets server state through ApiServer where it needs to.
 * It then opens MainActivity with main() and polls with waitFor or idleUntil, or waits a fixed
 * time with settle. Started screens are read from the activity shadow's queue of started
 * activities. A fresh EventBus and a running server bracket every test.
 */
package com.bribeza.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.findText
import com.bribeza.contacts.ContactTestSupport
import com.bribeza.contacts.ContactTestSupport.app
import com.bribeza.contacts.ContactTestSupport.settle
import com.bribeza.contacts.ContactTestSupport.signUp
import com.bribeza.contacts.ContactTestSupport.waitFor
import app.event.TeamChangeEvent
import com.google.firebase.iid.FirebaseInstanceId
import server.ApiServer
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.ui.activity.FreeTrailSelectPhoneActivity
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.ui.activity.NewRechargeActivity
import com.bribeza.ui.activity.WebActivity
import com.bribeza.utils.ResourceUtils
import com.google.android.material.tabs.TabLayout
import event.NewMessageEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen (B1-B8) opened for a logged-in user, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun startServer() {
        ContactTestSupport.freshEventBus()
        TestServer.start()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    /**
     * Every call builds a new MainActivity, so each call also runs the startup handshake again.
     */
    private fun main(): MainActivity {
        val intent = Intent("com.bribeza.ui.activity.HomePage")
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtras(Bundle())
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * The badge sits in tab 1's custom view; both !! throw if the tab or its custom view is
     * missing.
     */
    private fun badge(activity: MainActivity): TextView =
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.customView!!.findViewById(R.id.tv_dot)

    @Test
    fun b1_threeTabsWithMessagesSelected() {
        signUp("home@example.com")
        val activity = main()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The tab at position 1 is expected to be selected once startup finishes.
        assertTrue(TestServer.idleUntil { tabs.selectedTabPosition == 1 })
        assertEquals(3, tabs.tabCount)
        assertEquals(3, activity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun b2_eachHandshakeNoticeShowsAndItsButtonOpensItsScreen() {
        signUp("notice@example.com")
        // Drains the queue of started activities and returns the first class name found, or null
        // when none was started.
        val started = { activity: MainActivity -> generateSequence { shadowOf(activity).nextStartedActivity }.firstNotNullOfOrNull { it.component?.className } }
        // Returns the last shown dialog that is still showing and contains the given text.
        val showing = { text: String -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && findText(it.window!!.decorView, text, false) != null } }
        // Type 1: the free-trial popup; its next button leads on to the trial number.
        ApiServer.postNotice("notice@example.com", 1, "Trial", "Try a number", "", 0)
        var activity = main()
        val popups = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(waitFor { popups.latestPopupWindow?.contentView?.findViewById<View>(R.id.next)?.isEnabled == true })
        popups.latestPopupWindow.contentView.findViewById<View>(R.id.next).performClick()
        // Either of the two number screens is accepted as the free-trial path.
        assertTrue(started(activity) in listOf(FreeTrailSelectPhoneActivity::class.java.name, ChooseNumberActivity::class.java.name))
        // Types 2 and 3: the balance dialogs; recharge opens the recharge screen.
        for (type in 2..3) {
            ApiServer.postNotice("notice@example.com", type, "Balance", "Low balance $type", "", 0)
            activity = main()
            assertTrue(waitFor { showing("Low balance $type") != null })
            clickText(showing("Low balance $type")!!, ResourceUtils.loadString(R.string.recharge))
            assertEquals(NewRechargeActivity::class.java.name, started(activity))
        }
        // Type 4: shown once the picture it names has loaded, with that picture; OK opens the policy page.
        ApiServer.postNotice("notice@example.com", 4, "Policy", "Our policy changed", "IVR", 1)
        activity = main()
        assertTrue(waitFor { showing("Our policy changed") != null })
        val dialog = showing("Our policy changed")!!
        // The picture must both be visible and hold a drawable once the dialog shows.
        assertTrue(dialog.findViewById<ImageView>(R.id.image).run { visibility == View.VISIBLE && drawable != null })
        clickText(dialog, "OK")
        assertEquals(WebActivity::class.java.name, started(activity))
    }

    @Test
    fun b3_handshakeRegistersThePushToken() {
        signUp("push@example.com")
        main()
        // The token is read from FirebaseInstanceId, and the server must end up storing that same
        // value for the account.
        val token = FirebaseInstanceId.getInstance().token
        assertTrue(waitFor { ApiServer.firebaseToken("push@example.com") == token })
    }

    @Test
    fun b4_tagsArePreloadedIntoTheCache() {
        signUp("tags@example.com")
        // The cache is emptied, so only the preload run by main() can fill it again.
        app.cacheDaoManager.saveTags(listOf())
        main()
        assertTrue(TestServer.idleUntil { app.cacheDaoManager.tagList.any { it.name == "Blacklist" } })
    }

    @Test
    fun b5_unreadBadgeIsCappedAndHiddenAtZero() {
        signUp("badge@example.com")
        val activity = main()
        settle()
        // 150 shows as "99", 7 as "7", and 0 hides the badge. Each assert follows its post with no
        // idling, so the badge must change during the post itself.
        EventBus.getDefault().post(NewMessageEvent(150))
        assertEquals("99", badge(activity).text.toString())
        assertEquals(View.VISIBLE, badge(activity).visibility)
        EventBus.getDefault().post(NewMessageEvent(7))
        assertEquals("7", badge(activity).text.toString())
        EventBus.getDefault().post(NewMessageEvent(0))
        assertEquals(View.GONE, badge(activity).visibility)
    }

    @Test
    fun b6_teamChangeReloadsHandshakeAndTags() {
        signUp("crew@example.com")
        // The boss signs up last, so the boss is the current user when the team id is read.
        signUp("boss@example.com")
        val bossTeam = app.userSessionManager.currentUser.teamId
        app.domain.inviteByEmails("crew@example.com").blockingFirst()
        app.domain.createTag("Crew", "#F9705B", "").blockingFirst()
        // The crew member signs in again and starts in their own team, where the role is Owner.
        signUp("crew@example.com", existing = true)
        main()
        assertTrue(waitFor { app.cacheDaoManager.handShaking.role == "Owner" })

        app.domain.switchTeam(bossTeam).blockingFirst()
        // Switching on the server alone is not enough; the event makes the screen reload the
        // handshake and tags.
        EventBus.getDefault().post(TeamChangeEvent())
        assertTrue(waitFor { app.cacheDaoManager.tagList.any { it.name == "Crew" } })
        // The role in the boss's team is "User".
        assertEquals("User", app.cacheDaoManager.handShaking.role)
    }

    @Test
    fun b8_ownerSeesTheBalanceOnTheMeTab() {
        signUp("me@example.com")
        val activity = main()
        // Tab 2 is the Me tab.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        assertTrue(TestServer.idleUntil {
            activity.findViewById<View>(R.id.balanceHolder)?.visibility == View.VISIBLE &&
                activity.findViewById<TextView>(R.id.balance).text.isNotEmpty()
        })
        // a top-up, then the recharge screen's balance check: the Me tab follows
        ApiServer.credit("me@example.com", "12")
        app.domain.getBalance().blockingFirst()
        assertTrue(TestServer.idleUntil { activity.findViewById<TextView>(R.id.balance).text.contains("12.0000") })
    }

    @Test
    fun b8_endedSessionOnTheMeTabOpensOneLoginNotice() {
        signUp("gone@example.com")
        val activity = main()
        settle()
        val notices = mutableListOf<Intent>()
        // Empties the queue and keeps only login-notice intents, dropping all other started
        // screens.
        fun drain() {
            while (true) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                if (next.component?.className == LoginNoticeActivity::class.java.name) notices.add(next)
            }
        }
        // Screens started before the logout are drained, so they are not counted.
        drain()
        ApiServer.forceLogout("gone@example.com")
        // The server replacement prints each refused request; the Me tab asks for its team once.
        val out = System.out
        val printed = java.io.ByteArrayOutputStream()
        // Standard output is captured so the lines printed for refused requests can be counted.
        // The finally block always restores it.
        System.setOut(java.io.PrintStream(printed, true))
        try {
            // The page settles at once (as a finished swipe does), so the pager reports it scrolled in.
            activity.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
            assertTrue(waitFor { drain(); notices.isNotEmpty() })
            settle()
            drain()
        } finally {
            System.setOut(out)
        }
        // Splitting on the text gives one more part than there are matches, so a single
        // getTeamById request gives 2 parts.
        assertEquals(1, printed.toString().split("getTeamById -> 100014").size - 1)
        // Exactly one login notice may open, however many requests were refused.
        assertEquals(1, notices.size)
    }
}
