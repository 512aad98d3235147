package com.bribeza.account

import adapter.SettingsMenuAdapter
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.view.TeamView
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.app
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.findText
import com.bribeza.account.AccountTestSupport.latestDialog
import com.bribeza.account.AccountTestSupport.signUp
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamVO
import com.bribeza.mvpframework.presenter.TeamPresenter
import com.bribeza.ui.activity.ChangePWActivity
import com.bribeza.ui.activity.MyAccountActivity
import com.bribeza.ui.activity.SMSTemplateActivity
import com.bribeza.ui.activity.WebActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.ToggleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Account and settings (J1-J6) from the settings rows, the account screens and the Me tab's presenter. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun startServer() {
        TestServer.start()
    }

    @After
    fun stopServer() {
        TestServer.stop()
    }

    private fun str(id: Int) = ResourceUtils.loadString(id)

    private fun host(): WebActivity = Robolectric.buildActivity(WebActivity::class.java).setup().get()

    private fun type(activity: ChangePWActivity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** Records what the Me tab's presenter shows. */
    class RecordingTeamView : TeamView {
        var empty: Boolean? = null
        var error: Throwable? = null
        override fun showTeamList(info: TeamListVO) {}
        override fun showTeamInfo(info: TeamInfo) {}
        override fun showTeam(response: TeamVO) {}
        override fun setEnabledState(isEnabled: Boolean) {}
        override fun showText(string: SpannableString) {}
        override fun showEmpty(visible: Boolean) { empty = visible }
        override fun hideKeyboard() {}
        override fun showProgress(show: Boolean) {}
        override fun showLoading() {}
        override fun onError(throwable: Throwable) { error = throwable }
        override fun hideLoading() {}
    }

    @Test
    fun j1_settingsRowsOpenTheirScreensAndActions() {
        signUp("menu@example.com", "secret1")
        val host = host()
        val actions = mutableListOf<String>()
        val adapter = SettingsMenuAdapter(host, object : SettingsMenuAdapter.MenuActionListener {
            override fun onFirstAction() { actions.add("logout") }
            override fun onSecondAction() { actions.add("guide") }
            override fun onThirdAction() { actions.add("speed dial") }
        })
        adapter.updateAccountType("Member")
        assertEquals(10, adapter.itemCount)
        adapter.updateAccountType("Owner")
        assertEquals(14, adapter.itemCount)

        val parent = FrameLayout(host)
        fun row(title: String): View {
            for (i in 0 until adapter.itemCount) {
                val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i))
                adapter.onBindViewHolder(holder, i)
                val content = holder.itemView.findViewById<TextView>(R.id.content)
                if (content.text.toString() == title) return content
            }
            throw AssertionError("no row $title")
        }

        row(str(R.string.sms_template)).performClick()
        assertEquals(SMSTemplateActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        row(str(R.string.my_account)).performClick()
        assertEquals(MyAccountActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        row(str(R.string.logout)).performClick()
        row(str(R.string.app_guide)).performClick()
        row(str(R.string.speed_dial)).performClick()
        assertEquals(listOf("logout", "guide", "speed dial"), actions)
    }

    @Test
    fun j2_myAccountShowsTheSessionEmailAndOpensChangePassword() {
        signUp("me@example.com", "secret1")
        val activity = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        assertTrue(TestServer.idleUntil {
            activity.findViewById<TextView>(R.id.emailAddress).text.toString() == "me@example.com"
        })

        // The share switch only writes the local setting.
        val toggle = activity.findViewById<ToggleImageView>(R.id.share_contact)
        val prefs = app.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
        val wasOne = toggle.currentState == 1
        toggle.performClick()
        assertEquals(wasOne, prefs.getBoolean("share_contact", !wasOne))
        toggle.performClick()
        assertEquals(!wasOne, prefs.getBoolean("share_contact", wasOne))

        activity.findViewById<View>(R.id.change).performClick()
        assertEquals(ChangePWActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun j3_changePasswordTakesTheNewPassword() {
        signUp("pw@example.com", "secret1")
        val activity = Robolectric.buildActivity(ChangePWActivity::class.java).setup().get()
        type(activity, R.id.oldPassword, "secret1")
        type(activity, R.id.newPassword, "secret22")
        type(activity, R.id.confirmPassword, "secret22")
        val confirm = activity.findViewById<View>(R.id.confirm)
        assertTrue(confirm.isEnabled)
        confirm.performClick()

        val done = str(R.string.change_pw_change_success)
        assertTrue(TestServer.idleUntil {
            latestDialog()?.let { it.isShowing && findText(it.window!!.decorView, done) != null } == true
                || latestDialog()?.let { it.isShowing && findText(it.window!!.decorView, str(R.string.ok)) != null } == true
        })
        clickText(latestDialog()!!, str(R.string.ok))
        assertTrue(activity.isFinishing)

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

        assertTrue(TestServer.idleUntil {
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
        type(activity, R.id.confirmPassword, "secret2")
        assertFalse(confirm.isEnabled)
        type(activity, R.id.confirmPassword, "secret22")
        assertTrue(confirm.isEnabled)
        type(activity, R.id.confirmPassword, "")
        assertFalse(confirm.isEnabled)
    }

    @Test
    fun j4_logoutEndsTheSessionAndClearsTheLocalUser() {
        signUp("out@example.com", "secret1")
        assertNotEquals("", app.userSessionManager.currentUser.callPin)
        val view = RecordingTeamView()
        val presenter = TeamPresenter(host()).apply { attachView(view) }
        presenter.logOut()

        assertTrue(TestServer.idleUntil { view.empty != null })
        assertEquals(true, view.empty)
        assertEquals("", app.userSessionManager.currentUser.callPin)
        assertFalse(app.userSessionManager.isLoggedIn)
        // Logging in again is needed before the account's data can be read.
        app.domain.login("out@example.com", "secret1").blockingFirst()
        assertNotEquals("", app.userSessionManager.currentUser.callPin)
    }

    @Test
    fun j5_feedbackOpensAnEmailChooser() {
        signUp("fb@example.com", "secret1")
        val host = host()
        TeamPresenter(host).apply { attachView(RecordingTeamView()) }.sendFeedback()
        assertTrue(TestServer.idleUntil { shadowOf(host).peekNextStartedActivity() != null })
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
    }
}
