/*
 * Robolectric tests that drive the Me tab's settings menu and the account screens against a test
 * server started and stopped around each test. Each test signs up its own account through
 * AccountTestSupport and works the real views through clicks, typed text and dialogs. It then
 * checks the activity started, the stored local setting or what the server's login answers.
 */
package com.bribeza.account

import adapter.SettingsMenuAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.app
import com.bribeza.account.AccountTestSupport.await
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.findText
import com.bribeza.account.AccountTestSupport.latestDialog
import com.bribeza.account.AccountTestSupport.meTab
import com.bribeza.account.AccountTestSupport.row
import com.bribeza.account.AccountTestSupport.rows
import com.bribeza.account.AccountTestSupport.signUp
import com.bribeza.ui.activity.ChangePWActivity
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.MyAccountActivity
import com.bribeza.ui.activity.SMSTemplateActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.ToggleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account and settings (J1-J5) from the Me tab's menu, the account screens and the Me tab's presenter. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Pairs with stopServer, so every test runs against a server started just for it.
     */
    @Before
    fun startServer() {
        TestServer.start()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    /**
     * Rows are looked up by their label text, so expected labels are read from string resources
     * rather than written out.
     */
    private fun str(id: Int) = ResourceUtils.loadString(id)

    /**
     * setText runs the field's text watchers as typing would, so the confirm button's state can be
     * checked after each call.
     */
    private fun type(activity: ChangePWActivity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    @Test
    fun j1_settingsMenuOfTheMeTabOpensItsScreens() {
        signUp("menu@example.com", "secret1")
        val (host, list) = meTab()
        // The new account owns its team: the owner rows (billing, checks, subscription) are there.
        assertTrue(await { (list.adapter?.itemCount ?: 0) >= 14 })
        assertEquals(14, rows(list).size)
        assertTrue(rows(list).keys.containsAll(listOf(str(R.string.billing), str(R.string.team_leave), str(R.string.feedback))))
        (list.adapter as SettingsMenuAdapter).updateAccountType("User")
        assertEquals(10, rows(list).size)
        assertFalse(rows(list).containsKey(str(R.string.billing)))
        // Both roles have the rows that leave the team and send feedback, labelled so (H7, J5).
        assertTrue(rows(list).keys.containsAll(listOf(str(R.string.team_leave), str(R.string.feedback))))

        // Each click starts an activity on the host. nextStartedActivity pops it, so the second
        // check sees only the second click's intent.
        row(list, str(R.string.sms_template)).performClick()
        assertEquals(SMSTemplateActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        row(list, str(R.string.my_account)).performClick()
        assertEquals(MyAccountActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun j2_myAccountShowsTheSessionEmailAndOpensChangePassword() {
        signUp("me@example.com", "secret1")
        val activity = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        // The email reaches the screen asynchronously, so the check polls rather than reading it
        // once.
        assertTrue(await {
            activity.findViewById<TextView>(R.id.emailAddress).text.toString() == "me@example.com"
        })

        // The share switch only writes the local setting.
        val toggle = activity.findViewById<ToggleImageView>(R.id.share_contact)
        val prefs = app.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
        // The start state is read, not assumed, so the test holds whichever value the switch opens
        // with. If it was at state 1, the flag must read true after one click. The default passed
        // to getBoolean is the opposite of the expected value, so a missing key fails.
        val wasOne = toggle.currentState == 1
        toggle.performClick()
        assertEquals(wasOne, prefs.getBoolean("share_contact", !wasOne))
        // The screen opens again with the switch as it was left.
        val again = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        // A second instance of the screen must show the switch selected exactly as the first one
        // left it.
        assertEquals(toggle.isSelected, again.findViewById<ToggleImageView>(R.id.share_contact).isSelected)
        toggle.performClick()
        // Clicking again flips the stored flag back. The default is again chosen so that an absent
        // key fails.
        assertEquals(!wasOne, prefs.getBoolean("share_contact", wasOne))

        activity.findViewById<View>(R.id.change).performClick()
        assertEquals(ChangePWActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun j3_changePasswordTakesTheNewPassword() {
        signUp("pw@example.com", "secret1")
        val activity = Robolectric.buildActivity(ChangePWActivity::class.java).setup().get()
        // The old password matches the sign-up, and the new password and its repeat are the same
        // eight characters.
        type(activity, R.id.oldPassword, "secret1")
        type(activity, R.id.newPassword, "secret22")
        type(activity, R.id.confirmPassword, "secret22")
        val confirm = activity.findViewById<View>(R.id.confirm)
        assertTrue(confirm.isEnabled)
        confirm.performClick()

        val done = str(R.string.change_pw_change_success)
        // The change is answered asynchronously, so the test waits for a showing dialog whose text
        // contains the success string.
        assertTrue(await {
            latestDialog()?.let { it.isShowing && findText(it.window!!.decorView, done, whole = false) != null } == true
        })
        clickText(latestDialog()!!, str(R.string.ok))
        // Confirming the success dialog with OK closes the screen.
        assertTrue(activity.isFinishing)

        // blockingFirst throws when the login is refused, so this line passes only if the new
        // password works. The old password must throw, and fail runs only if it did not.
        app.domain.login("pw@example.com", "secret22").blockingFirst()
        try {
            app.domain.login("pw@example.com", "secret1").blockingFirst()
            fail("the old password still logs in")
        } catch (expected: Exception) {
        }
    }

    @Test
    fun j3_wrongOldPasswordIsRefusedAndHighlighted() {
        signUp("wrong@example.com", "secret1")
        val activity = Robolectric.buildActivity(ChangePWActivity::class.java).setup().get()
        type(activity, R.id.oldPassword, "not-it1")
        type(activity, R.id.newPassword, "secret22")
        type(activity, R.id.confirmPassword, "secret22")
        activity.findViewById<View>(R.id.confirm).performClick()

        // A refused old password empties the old field and shows a dialog with an OK button. The
        // next checks also require the other two fields to be emptied and the screen to stay open.
        assertTrue(await {
            activity.findViewById<EditText>(R.id.oldPassword).text.isEmpty()
                && latestDialog()?.let { it.isShowing && findText(it.window!!.decorView, str(R.string.ok)) != null } == true
        })
        assertEquals("", activity.findViewById<EditText>(R.id.newPassword).text.toString())
        assertEquals("", activity.findViewById<EditText>(R.id.confirmPassword).text.toString())
        assertFalse(activity.isFinishing)
        // The password did not change.
        app.domain.login("wrong@example.com", "secret1").blockingFirst()
    }

    @Test
    fun j3_confirmNeedsTheRepeatToMatchInLength() {
        signUp("repeat@example.com", "secret1")
        val activity = Robolectric.buildActivity(ChangePWActivity::class.java).setup().get()
        val confirm = activity.findViewById<View>(R.id.confirm)
        type(activity, R.id.oldPassword, "secret1")
        type(activity, R.id.newPassword, "secret22")
        // The repeat is seven characters against eight, so the button stays off. The equal repeat
        // turns it on, and an empty repeat turns it off again.
        type(activity, R.id.confirmPassword, "secret2")
        assertFalse(confirm.isEnabled)
        type(activity, R.id.confirmPassword, "secret22")
        assertTrue(confirm.isEnabled)
        type(activity, R.id.confirmPassword, "")
        assertFalse(confirm.isEnabled)
        // A repeat of the same length that differs enables the button but sends nothing.
        type(activity, R.id.confirmPassword, "secret23")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // No dialog appears, and the old password still logs in, so the click on a mismatched
        // repeat changed nothing on the server.
        assertNull(latestDialog())
        app.domain.login("repeat@example.com", "secret1").blockingFirst()
    }

    @Test
    fun j4_logoutFromTheMenuEndsTheSessionAndOpensTheLoginNotice() {
        signUp("out@example.com", "secret1")
        // A signed-up session holds a non-empty call pin. Logout must clear it.
        assertNotEquals("", app.userSessionManager.currentUser.callPin)
        val (host, list) = meTab()
        assertTrue(await { (list.adapter?.itemCount ?: 0) > 0 })
        row(list, str(R.string.logout)).performClick()
        // The logout row asks first, and only the confirm button in that dialog goes on to end the
        // session.
        clickText(latestDialog()!!, str(R.string.team_logout_confirm))

        // The login screen is started after asynchronous work. The test waits with peek, which
        // leaves the intent queued, and then pops it.
        assertTrue(await { shadowOf(host).peekNextStartedActivity() != null })
        assertEquals(LoginNoticeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals("", app.userSessionManager.currentUser.callPin)
        assertFalse(app.userSessionManager.isLoggedIn)
        // Logging in again is needed before the account's data can be read.
        app.domain.login("out@example.com", "secret1").blockingFirst()
        // Logging in again brings back a non-empty call pin.
        assertNotEquals("", app.userSessionManager.currentUser.callPin)
    }

    @Test
    fun j5_feedbackRowOpensAnEmailChooser() {
        signUp("fb@example.com", "secret1")
        val (host, list) = meTab()
        assertTrue(await { (list.adapter?.itemCount ?: 0) > 0 })
        row(list, str(R.string.feedback)).performClick()
        assertTrue(await { shadowOf(host).peekNextStartedActivity() != null })
        val chooser = shadowOf(host).nextStartedActivity
        // The feedback row wraps a mailto intent in a chooser. The inner intent is read from
        // EXTRA_INTENT through the deprecated getter, hence the suppression.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
    }
}
