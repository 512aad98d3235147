/*
 * Robolectric tests drive the sign-in screens end to end against a local test server, reading the
 * codes and captcha answers it issued from `ApiServer`. Each test starts the server, stores a
 * fixed device ID in system info and resets the API client. It then builds activities one by one,
 * typing into fields and clicking views. Since each screen is built separately, the helpers pick
 * child intents out of the started-activity queue and hand a finished child's result back to its
 * parent by hand. Waits poll through `TestServer.idleUntil`, so main-looper and io work can finish
 * before each assertion.
 */
package com.bribeza.signin

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.message.SystemInfoPrefs
import app.network.ApiClient
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.TestServer.account
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChooseNumberActivity
import com.bribeza.ui.activity.LoginActivity
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.ui.activity.OnBoardingActivity
import com.bribeza.ui.activity.ResetPWActivity
import com.bribeza.ui.activity.ValidateActivity
import com.bribeza.ui.activity.ValidateCaptchaActivity
import com.bribeza.ui.activity.WebViewActivity
import app.message.UserSettingsPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

/** Sign-in jobs (A2, A4-A11) from their screens, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {

    /**
     * Saved as the unique device ID before every test; `ApiServer.requireCaptcha` and
     * `captchaAnswer` are keyed by this same string, so the captcha tests only line up when both
     * use it.
     */
    private val device = "device-signin"

    @Before
    fun start() {
        // The server is started before the device ID is saved and the client reset, so all three
        // steps are done before any test code sends a request.
        TestServer.start()
        val info = SystemInfoPrefs.getSystemInfo()
        info.UNIQUE_DEVICE_ID = device
        SystemInfoPrefs.saveSystemInfo(info)
        // Comes last in setup, after the device ID is saved, so no request in the test runs before
        // the reset.
        ApiClient.resetClient()
    }

    @After
    fun stop() {
        // Stops the server after every test, whether it passed or failed, so the next test's
        // `start` begins from a stopped server.
        TestServer.stop()
    }

    // ---- helpers ----

    /** Idles until the condition holds, for up to 5 s (io threads can be slow on a busy machine). */
    private fun waitFor(condition: () -> Boolean): Boolean = TestServer.idleUntil { condition() }

    /**
     * A getter, so `TextrApplication.app.domain` is read again on each use rather than captured
     * once.
     */
    private val domain get() = TextrApplication.app.domain

    /**
     * Passes the mode in the "ACTIVITY_START_TYPE" extra; the notice screen's buttons show 16
     * opens it for login and 17 for sign-up. `setup()` runs create, start and resume before the
     * activity is returned.
     */
    private fun login(type: Int): LoginActivity {
        val intent = Intent(TextrApplication.app, LoginActivity::class.java).putExtra("ACTIVITY_START_TYPE", type)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /** The main screen as the launcher opens it for a logged-in user; its resume runs the handshake. */
    private fun main(): MainActivity {
        // Opens main with the "HomePage" action and an empty extras bundle, the way a logged-in
        // launch reaches it.
        val intent = Intent("com.bribeza.ui.activity.HomePage")
            .setClass(TextrApplication.app, MainActivity::class.java).putExtras(Bundle())
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * `setText` fires the field's text watchers, so typing alone can enable buttons or submit a
     * code, as the code screens show.
     */
    private fun Activity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
    }

    /**
     * Reads the text of any `TextView` by ID, for asserting on labels, notices and cleared fields.
     */
    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The intent that started an activity of the given class, found among those started (main also asks for a permission). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        // The found intent is held outside the lambda so that, once matched, later polls keep it
        // instead of searching again.
        var intent: Intent? = null
        assertTrue(waitFor {
            // Drains the queue of started intents until one targets `cls`, discarding non-matching
            // ones such as the permission request main starts; `generateSequence` stops when the
            // queue returns null.
            intent = intent ?: generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        })
        // Safe to unwrap because the assertion above fails first when no matching intent appeared
        // in time.
        return intent!!
    }

    /** Hands the finished child's result back to the parent, as the system does. */
    private fun returnResult(parent: Activity, child: Activity, intent: Intent) {
        // Waits until the child has called finish, so its result code and result intent are final
        // before they are read.
        assertTrue(waitFor { child.isFinishing })
        // Delivers the child's result to the parent as a reply to `intent`, in place of the system
        // routing it between the two separately built activities.
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        settle()
    }

    /** Lets the main looper and io threads run for a short while (for steps with no visible end). */
    private fun settle(millis: Long = 500) {
        // The condition only turns true once wall-clock time passes `end`, so the wait keeps
        // idling the looper and io threads for about `millis`; its return value is not checked.
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() >= end }
    }

    /** The latest message dialog once it shows (the loading dialog shown meanwhile has no message). */
    private fun dialog(): Dialog {
        // Both conditions are required: a dialog must be showing and must contain an
        // `R.id.message` view, which skips the loading dialog that shows while a request runs.
        assertTrue(waitFor {
            ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.message) != null } == true
        })
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.message(): String = findViewById<TextView>(R.id.message).text.toString()

    /** Clicks the dialog's button that carries a text (builders put the one button on either side). */
    private fun Dialog.press() {
        // Takes the first of confirm and cancel that is present and visible; `first` throws if
        // neither is, which fails the test.
        val button = listOf(R.id.button_confirm, R.id.button_cancel)
            .mapNotNull { findViewById<View>(it) }
            .first { it.visibility == View.VISIBLE }
        button.performClick()
        // Idles the main looper so the click's effects, such as starting the next screen, run
        // before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Enters the emailed code on the code screen and returns its result to the parent. */
    private fun enterCode(parent: Activity, intent: Intent, target: String): ValidateActivity {
        // No submit click follows: typing the code the server last issued for `target` is what
        // makes the code screen verify it.
        val validate = Robolectric.buildActivity(ValidateActivity::class.java, intent).setup().get()
        validate.type(R.id.editText, ApiServer.lastCode(target))
        returnResult(parent, validate, intent)
        return validate
    }

    /**
     * Waits for the activity to finish, checks its result code and returns its result intent for
     * further checks.
     */
    private fun finishedWith(activity: Activity, code: Int): Intent {
        assertTrue(waitFor { activity.isFinishing })
        assertEquals(code, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    // ---- A2 ----

    @Test
    fun a2_loginAndSignUpOpenTheLoginScreenInTheirModes() {
        // The notice screen gets an empty bundle, so it opens without a logout dialog; each
        // button's intent is checked for its mode extra.
        val notice = Robolectric.buildActivity(LoginNoticeActivity::class.java,
            Intent(TextrApplication.app, LoginNoticeActivity::class.java).putExtras(Bundle())).setup().get()
        notice.click(R.id.login)
        assertEquals(16, started(notice, LoginActivity::class.java).getIntExtra("ACTIVITY_START_TYPE", -1))
        notice.click(R.id.singUp)
        assertEquals(17, started(notice, LoginActivity::class.java).getIntExtra("ACTIVITY_START_TYPE", -1))
    }

    @Test
    fun a2_forcedLogoutBundleShowsTheServersReason() {
        val bundle = Bundle()
        // The same two extras a forced logout carries in the A9 test; the screen must show the
        // `ERROR_LOGOUT` text in its message dialog.
        bundle.putInt("ERROR_LOGOUT_AND_SHOW", 100014)
        bundle.putString("ERROR_LOGOUT", "Your account was signed in on another device.")
        Robolectric.buildActivity(LoginNoticeActivity::class.java,
            Intent(TextrApplication.app, LoginNoticeActivity::class.java).putExtras(bundle)).setup()
        assertTrue(dialog().message().contains("Your account was signed in on another device."))
    }

    // ---- A4 ----

    @Test
    fun a4_logInWithAnEmailedCode() {
        // Registers the account on the test server so the login screen treats the email as known
        // and asks for a password, offering a code as well.
        account("code@example.com", "secret123")
        val login = login(16)
        login.type(R.id.edit, "code@example.com")
        login.click(R.id.confirm)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.getValidateCodeHolder).visibility)
        assertEquals("Password", login.text(R.id.tag))

        login.click(R.id.getValidateCode)
        val intent = started(login, ValidateActivity::class.java)
        assertEquals("code@example.com", intent.getStringExtra("_EMAIL_"))
        enterCode(login, intent, "code@example.com")

        // Finishing with 265 and `result` true is how the login screen reports success; the
        // session must now hold the emailed user.
        assertTrue(finishedWith(login, 265).getBooleanExtra("result", false))
        assertTrue(TextrApplication.app.userSessionManager.isLoggedIn)
        assertEquals("code@example.com", TextrApplication.app.userSessionManager.currentUser.email)
    }

    @Test
    fun a4_codeForAnUnknownEmailSwitchesToSignUp() {
        // No account is created, so asking for a code makes the server reply that the email needs
        // signing up. The screen then moves to mode 17, keeping the typed email.
        val login = login(16)
        login.type(R.id.edit, "nobody@example.com")
        login.click(R.id.confirm)
        login.click(R.id.getValidateCode)
        assertTrue(dialog().message().contains("Please sign up"))
        assertEquals(17, login.presenter!!.getStatus())
        assertEquals("nobody@example.com", login.findViewById<EditText>(R.id.edit).text.toString())
    }

    // ---- A5 ----

    @Test
    fun a5_signUpWithEmailCodeAndANewPassword() {
        // In sign-up mode the field first asks for the email; confirming it starts the code screen
        // straight away.
        val login = login(17)
        assertEquals("Email address", login.text(R.id.tag))
        login.type(R.id.edit, "new@example.com")
        login.click(R.id.confirm)
        val code = enterCode(login, started(login, ValidateActivity::class.java), "new@example.com")
        assertEquals("Enter the code we sent to your email.", code.text(R.id.tagTV))

        // After a verified sign-up code the presenter moves to status 257, where the same field
        // takes the new password. Confirming it shows a dialog that must be pressed to finish.
        assertEquals(257, login.presenter!!.getStatus())
        login.type(R.id.edit, "fresh-pass")
        login.click(R.id.confirm)
        dialog().press()

        assertTrue(finishedWith(login, 265).getBooleanExtra("result", false))
        // The new password logs in.
        assertEquals("new@example.com", domain.login("new@example.com", "fresh-pass").blockingFirst().email)
    }

    @Test
    fun a5_signUpWithARegisteredEmailSwitchesToLogin() {
        // The email is already registered, so sign-up reports it and switches the screen to login
        // mode 16.
        account("taken@example.com", "secret123")
        val login = login(17)
        login.type(R.id.edit, "taken@example.com")
        login.click(R.id.confirm)
        assertTrue(dialog().message().contains("already registered"))
        assertEquals(16, login.presenter!!.getStatus())
    }

    @Test
    fun a5_emptyOrMalformedEmailIsNotAccepted() {
        // An empty field keeps confirm disabled. A malformed but non-empty one enables it, is
        // refused with a dialog, and starts no activity.
        val login = login(17)
        login.type(R.id.edit, "")
        assertFalse(login.findViewById<View>(R.id.confirm).isEnabled)

        login.type(R.id.edit, "not-an-email")
        assertTrue(login.findViewById<View>(R.id.confirm).isEnabled)
        login.click(R.id.confirm)
        assertTrue(dialog().message().contains("valid email"))
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
    }

    // ---- A6 ----

    @Test
    fun a6_resetAForgottenPasswordThenLogIn() {
        // From login mode the reset link passes the typed email on, and `ResetPWActivity` must
        // show it prefilled.
        account("forgot@example.com", "old-pass")
        val login = login(16)
        login.type(R.id.edit, "forgot@example.com")
        login.click(R.id.confirm)
        login.click(R.id.resetPW)
        val resetIntent = started(login, ResetPWActivity::class.java)
        val reset = Robolectric.buildActivity(ResetPWActivity::class.java, resetIntent).setup().get()
        assertEquals("forgot@example.com", reset.findViewById<EditText>(R.id.email).text.toString())

        reset.click(R.id.confirmEmail)
        // Pressing the confirm dialog starts the code screen with `_TAG_` 19; the verified code
        // then reveals the new-password fields.
        dialog().press()
        val codeIntent = started(reset, ValidateActivity::class.java)
        assertEquals(19, codeIntent.getIntExtra("_TAG_", -1))
        enterCode(reset, codeIntent, "forgot@example.com")
        assertEquals(View.VISIBLE, reset.findViewById<View>(R.id.passwordHolder).visibility)

        reset.type(R.id.newPassword, "new-pass")
        reset.type(R.id.reEnterNewPassword, "new-pass")
        // Confirm becomes enabled once both password fields hold the same text.
        assertTrue(reset.findViewById<View>(R.id.confirmPassword).isEnabled)
        reset.click(R.id.confirmPassword)
        dialog().press()
        // The reset screen finishes with 260 and returns the new password in the "newPassword"
        // extra.
        val result = finishedWith(reset, 260)
        assertEquals("new-pass", result.getStringExtra("newPassword"))

        // The login screen logs in with the new password.
        shadowOf(login).receiveResult(resetIntent, 260, result)
        // Given that result, the login screen signs in by itself and finishes with 265; the direct
        // login below confirms the server changed the password.
        assertTrue(finishedWith(login, 265).getBooleanExtra("result", false))
        assertEquals("forgot@example.com", domain.login("forgot@example.com", "new-pass").blockingFirst().email)
    }

    @Test
    fun a6_passwordsThatDifferKeepConfirmDisabled() {
        // Started with an empty `_EMAIL_` extra, so the fields begin blank.
        val intent = Intent(TextrApplication.app, ResetPWActivity::class.java).putExtra("_EMAIL_", "")
        val reset = Robolectric.buildActivity(ResetPWActivity::class.java, intent).setup().get()
        reset.type(R.id.email, "a@b.c")
        assertFalse(reset.findViewById<View>(R.id.confirmEmail).isEnabled)
        reset.type(R.id.newPassword, "one-pass")
        reset.type(R.id.reEnterNewPassword, "two-pass")
        assertFalse(reset.findViewById<View>(R.id.confirmPassword).isEnabled)
    }

    // ---- A7 ----

    @Test
    fun a7_wrongCodeShowsTheErrorAndAResentCodeIsAccepted() {
        // Sign-up for a new email; the code screen opened for it is used for both the failed try
        // and the resent code.
        val login = login(17)
        login.type(R.id.edit, "retry@example.com")
        login.click(R.id.confirm)
        val intent = started(login, ValidateActivity::class.java)
        val validate = Robolectric.buildActivity(ValidateActivity::class.java, intent).setup().get()
        // The first code is saved so the test can tell when a resend has issued a new one.
        val first = ApiServer.lastCode("retry@example.com")
        // The countdown disables resend while it runs.
        assertTrue(waitFor { !validate.findViewById<View>(R.id.reSent).isEnabled })
        // While disabled, the resend label shows a countdown whose text contains "s)".
        assertTrue(validate.text(R.id.reSent).contains("s)"))

        // Picks a wrong code that surely differs: "1111" when the real code is "0000", otherwise
        // "0000".
        validate.type(R.id.editText, if (first == "0000") "1111" else "0000")
        assertTrue(waitFor { validate.findViewById<View>(R.id.errorNotice).visibility == View.VISIBLE })
        assertTrue(validate.text(R.id.errorNotice).contains("incorrect"))
        // A rejected code clears the field and leaves the screen open for another try.
        assertEquals("", validate.text(R.id.editText))
        assertFalse(validate.isFinishing)

        validate.click(R.id.reSent)
        // Waits until the server has issued a code other than `first`, then settles so the screen
        // is ready before the new code is typed.
        waitFor { ApiServer.lastCode("retry@example.com") != first }
        settle()
        validate.type(R.id.editText, ApiServer.lastCode("retry@example.com"))
        returnResult(login, validate, intent)
        // The accepted resent code finishes the code screen with `result` true, and the login
        // screen then asks for the password, status 257.
        assertTrue(shadowOf(validate).resultIntent.getBooleanExtra("result", false))
        assertEquals(257, login.presenter!!.getStatus())
    }

    @Test
    fun a7_aCodeTriedTooOftenExpires() {
        // Five wrong entries are made, each followed by a wait for the error notice, using the
        // same "0000"/"1111" choice.
        val login = login(17)
        login.type(R.id.edit, "guess@example.com")
        login.click(R.id.confirm)
        val intent = started(login, ValidateActivity::class.java)
        val validate = Robolectric.buildActivity(ValidateActivity::class.java, intent).setup().get()
        val code = ApiServer.lastCode("guess@example.com")
        val wrong = if (code == "0000") "1111" else "0000"
        repeat(5) {
            validate.type(R.id.editText, wrong)
            assertTrue(waitFor { validate.findViewById<View>(R.id.errorNotice).visibility == View.VISIBLE })
        }
        // After five failures even the correct code is refused with an "expired" notice, and the
        // screen stays open.
        validate.type(R.id.editText, code)
        assertTrue(waitFor { validate.findViewById<View>(R.id.errorNotice).visibility == View.VISIBLE })
        assertTrue(validate.text(R.id.errorNotice).contains("expired"))
        assertFalse(validate.isFinishing)
    }

    // ---- A8 ----

    @Test
    fun a8_captchaDemandedByTheServerIsAnsweredOnItsScreen() {
        account("robot@example.com", "secret123")
        // Makes the server demand a captcha for this device, so submitting the password opens the
        // captcha screen rather than logging in.
        ApiServer.requireCaptcha(device)
        val login = login(16)
        login.type(R.id.edit, "robot@example.com")
        login.click(R.id.confirm)
        login.type(R.id.edit, "secret123")
        login.click(R.id.confirm)

        val intent = started(login, ValidateCaptchaActivity::class.java)
        // Read before the captcha screen is built, since loading its image makes the server draw a
        // fresh answer; the wait below detects that change.
        val demanded = ApiServer.captchaAnswer(device)
        val captcha = Robolectric.buildActivity(ValidateCaptchaActivity::class.java, intent).setup().get()
        assertTrue(captcha.text(R.id.tv_title).isNotEmpty())
        // The image comes from the server replacement, which draws a new answer for it.
        assertTrue(waitFor { ApiServer.captchaAnswer(device) != demanded })
        // The SVG shows as a picture, which draws only on a software layer.
        val image = captcha.findViewById<ImageView>(R.id.image)
        assertTrue(waitFor { image.drawable is PictureDrawable })
        // The image must arrive as a `PictureDrawable` on a software layer, the only layer on
        // which a picture draws.
        assertEquals(View.LAYER_TYPE_SOFTWARE, image.layerType)

        // Types the answer read after the image loaded, which enables next; submitting a right
        // answer finishes the captcha screen.
        captcha.type(R.id.editText, ApiServer.captchaAnswer(device))
        assertTrue(captcha.findViewById<View>(R.id.next).isEnabled)
        captcha.click(R.id.next)
        assertTrue(waitFor { captcha.isFinishing })

        // Confirming the password again, with the captcha passed, completes the login with 265.
        login.click(R.id.confirm)
        assertTrue(finishedWith(login, 265).getBooleanExtra("result", false))
    }

    @Test
    fun a8_wrongCaptchaShowsTheErrorAndANewImage() {
        ApiServer.requireCaptcha(device)
        // Built directly with a "_MESSAGE-" extra rather than through the login screen.
        val intent = Intent(TextrApplication.app, ValidateCaptchaActivity::class.java).putExtra("_MESSAGE-", "Prove it")
        val demanded = ApiServer.captchaAnswer(device)
        val captcha = Robolectric.buildActivity(ValidateCaptchaActivity::class.java, intent).setup().get()
        assertTrue(waitFor { ApiServer.captchaAnswer(device) != demanded })
        val answer = ApiServer.captchaAnswer(device)
        captcha.type(R.id.editText, if (answer == "0000") "1111" else "0000")
        captcha.click(R.id.next)
        // The server's message comes in the error dialog first; closing it shows it inline.
        assertTrue(dialog().message().contains("do not match"))
        // The error dialog is closed first; only then does the same message appear in the inline
        // notice, with the field cleared.
        ShadowDialog.getLatestDialog().press()
        assertTrue(waitFor { captcha.findViewById<View>(R.id.errorNotice).visibility == View.VISIBLE })
        assertTrue(captcha.text(R.id.errorNotice).contains("do not match"))
        assertFalse(captcha.isFinishing)
        assertEquals("", captcha.text(R.id.editText))
    }

    // ---- A9 ----

    @Test
    fun a9_endedSessionLogsOutToTheLoginNoticeWithTheReason() {
        // Signs up through code entry, which logs the user in before the password step.
        val login = login(17)
        login.type(R.id.edit, "kicked@example.com")
        login.click(R.id.confirm)
        enterCode(login, started(login, ValidateActivity::class.java), "kicked@example.com")
        assertTrue(TextrApplication.app.userSessionManager.isLoggedIn)

        // The server ends this user's session, so submitting the password gets a forced-logout
        // reply.
        ApiServer.forceLogout("kicked@example.com")
        login.type(R.id.edit, "fresh-pass")
        login.click(R.id.confirm)

        // The reply opens the login notice with 100014 in "ERROR_LOGOUT_AND_SHOW" and clears the
        // session; the notice built from that intent shows the server's reason.
        val notice = started(login, LoginNoticeActivity::class.java)
        assertEquals(100014, notice.getIntExtra("ERROR_LOGOUT_AND_SHOW", 0))
        assertFalse(TextrApplication.app.userSessionManager.isLoggedIn)
        Robolectric.buildActivity(LoginNoticeActivity::class.java, notice).setup()
        assertTrue(dialog().message().contains(notice.getStringExtra("ERROR_LOGOUT")!!))
    }

    // ---- A10 ----

    @Test
    fun a10_handshakeDemandingAnUpgradeOpensTheUpgradePage() {
        account("old-app@example.com", "secret123")
        // Logs in through the domain layer alone, so building main is what triggers the handshake
        // on resume.
        domain.login("old-app@example.com", "secret123").blockingFirst()
        // From now on the handshake demands an upgrade, pointing at the given page.
        ApiServer.requireUpgrade("https://example.com/upgrade")
        val main = main()
        val upgrade = dialog()
        // The dialog text is the app's own `error_upgrade_required` string. Pressing its button
        // opens a web view with the URL in "-URL-" and finishes main.
        assertEquals(main.getString(R.string.error_upgrade_required), upgrade.message())
        upgrade.press()
        val page = started(main, WebViewActivity::class.java)
        assertEquals("https://example.com/upgrade", page.getStringExtra("-URL-"))
        assertTrue(main.isFinishing)
    }

    // ---- A11 ----

    @Test
    fun a11_firstHandshakeOfAnOwnerOpensOnboardingOnce() {
        account("owner@example.com", "secret123")
        domain.login("owner@example.com", "secret123").blockingFirst()
        // The first-onboarding flag is set before the first handshake. Main's handshake opens
        // onboarding and clears the flag, so a later handshake would not open it again.
        assertTrue(UserSettingsPrefs.isFirstOnBoarding())
        started(main(), OnBoardingActivity::class.java)
        assertFalse(UserSettingsPrefs.isFirstOnBoarding())
    }

    @Test
    fun a11_onboardingPagesLeadToPickingAFirstNumber() {
        // Built without an intent; the pager and the index row must both hold three items, one dot
        // per page.
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val pager = onboarding.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, onboarding.findViewById<android.widget.LinearLayout>(R.id.ll_index).childCount)

        // Settles before reading the button text, so the label set at startup is in place.
        settle()
        assertEquals(onboarding.getString(R.string.combine_next_page), onboarding.text(R.id.next))
        onboarding.click(R.id.next)
        assertEquals(1, pager.currentItem)
        // Arriving on the last page (as a swipe ends) turns next into the leave button.
        pager.setCurrentItem(2, false)
        settle()
        assertEquals(onboarding.getString(R.string.application_sure), onboarding.text(R.id.next))

        // On the last page next starts `ChooseNumberActivity` with "-FIRST_NUMBER-" true and
        // finishes onboarding.
        onboarding.click(R.id.next)
        val intent = shadowOf(onboarding).nextStartedActivity
        assertNotNull(intent)
        assertEquals(ChooseNumberActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("-FIRST_NUMBER-", false))
        assertTrue(onboarding.isFinishing)
    }
}
