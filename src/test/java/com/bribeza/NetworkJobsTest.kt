/*
 * Exercises password login and the handshake end to end. Screens are built with Robolectric, their
 * calls go through the app's network client to the ApiServer started for each test, and results
 * are read back from the session managers and views. Each test first makes its account with
 * TestServer.account, which leaves no one logged in, so every test starts from a known password on
 * the server. The checks only pass once the main looper has been pumped after replies on io
 * threads, hence TestServer.idleUntil.
 */
package com.bribeza

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bribeza.TestServer.account
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.LoginActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.widget.LoadingProgressDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

/** A3 password login and B2/M4 handshake through the network layer, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {

    @Before
    fun start() {
        TestServer.start()
    }

    @After
    fun stop() {
        TestServer.stop()
    }

    /**
     * A getter, so each use reads the current application instance instead of one captured when
     * the test object was built.
     */
    private val app get() = TextrApplication.app

    private fun loginWith(email: String, password: String): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java).putExtra("ACTIVITY_START_TYPE", 16)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // The same field and button take the email first and then the password, so the two click
        // steps must keep this order.
        login.findViewById<EditText>(R.id.edit).setText(email)
        login.findViewById<View>(R.id.confirm).performClick()
        login.findViewById<EditText>(R.id.edit).setText(password)
        login.findViewById<View>(R.id.confirm).performClick()
        return login
    }

    @Test
    fun a3_rightPasswordStoresTheSessionAndClosesWithResult() {
        account("pass@example.com", "secret123")
        val login = loginWith("pass@example.com", "secret123")
        assertTrue(TestServer.idleUntil { login.isFinishing })
        assertEquals(265, shadowOf(login).resultCode)
        assertTrue(app.userSessionManager.isLoggedIn)
        // The stored call pin must be the one the server issued for this email, not just any
        // non-empty value.
        assertEquals(ApiServer.callPin("pass@example.com"), app.userSessionManager.currentUser.callPin)
    }

    @Test
    fun a3_wrongPasswordShowsTheServersMessageThenInline() {
        account("pass@example.com", "secret123")
        val login = loginWith("pass@example.com", "wrong-one")
        // An unlisted return code goes to handleApiError's dialog; its button hands it to the screen.
        val shown = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.message)?.text?.toString() }
        // endsWith allows a prefix in front of the server's text.
        assertTrue(TestServer.idleUntil { shown()?.endsWith("Incorrect email or password.") == true })
        val dialog = ShadowDialog.getLatestDialog()
        // Only buttons that act show (the unwired close is hidden); the loading dialog waits under it.
        assertTrue(listOf(R.id.button_confirm, R.id.button_cancel, R.id.closeButton).map { dialog.findViewById<View>(it) }
            .filter { it.visibility == View.VISIBLE }.all { it.hasOnClickListeners() })
        // Looks up the loading dialog by tag in the activity's framework fragment manager; null
        // means it has been dismissed.
        val loading = { login.fragmentManager.findFragmentByTag(LoadingProgressDialog.tag) }
        assertTrue(loading() != null)
        // Clicks whichever of confirm or cancel is visible; first throws if neither is.
        listOf(R.id.button_confirm, R.id.button_cancel).mapNotNull { dialog.findViewById<View>(it) }
            .first { it.visibility == View.VISIBLE }.performClick()
        val error = login.findViewById<TextView>(R.id.errorNotice)
        // After the click the message moves into the screen and the loading dialog goes away, and
        // both must hold at the same time.
        assertTrue(TestServer.idleUntil { error.visibility == View.VISIBLE && loading() == null })
        assertEquals("Incorrect email or password.", error.text.toString())
        assertFalse(login.isFinishing)
        assertFalse(app.userSessionManager.isLoggedIn)
    }

    @Test
    fun b2_handshakeOnMainStoresTheSipServerAndConfig() {
        account("sip@example.com", "secret123")
        // Logs in directly through the repository and blocks the test thread until the reply, so
        // MainActivity starts with a stored session.
        app.domain.login("sip@example.com", "secret123").blockingFirst()
        // Set after login and before MainActivity is built, so the handshake that follows reports
        // this address.
        ApiServer.setSipServer("127.0.0.1:5070")
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtras(Bundle())).setup()
        val sip = app.sipSessionManager
        assertTrue(TestServer.idleUntil { sip.currentSession.reg_uri == "sip:127.0.0.1:5070" })
        val pin = ApiServer.callPin("sip@example.com")
        // The account id carries only the host, without the port.
        assertTrue(sip.currentSession.acc_id.endsWith("@127.0.0.1"))
        assertEquals(pin, sip.currentSession.username)
    }
}
