/*
 * Robolectric tests that drive the SMS template screens and the storage-permission and
 * contacts-consent prompts against the local TestServer. The server is started before and stopped
 * after every test. Templates are created through the app's domain calls and the screen is built.
 * The test then waits for the list to load and acts through row menus, popups and dialogs. It
 * checks the result by reading the templates back from the server. The permission tests flip
 * grants on Robolectric's application shadow and count which of the two callbacks run.
 */
package com.bribeza.account

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.message.UserSettingsPrefs
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.app
import com.bribeza.account.AccountTestSupport.await
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.findText
import com.bribeza.account.AccountTestSupport.latestDialog
import com.bribeza.account.AccountTestSupport.signUp
import com.bribeza.ui.activity.SMSTemplateActivity
import com.bribeza.ui.activity.SMSTemplateDeleteActivity
import com.bribeza.ui.activity.WebActivity
import com.bribeza.ui.activity.WebViewActivity
import com.bribeza.utils.LoginGuard
import com.bribeza.utils.ResourceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import permissions.PermissionPrompter

/** SMS templates (J7) from their two screens, and the permission prompter (J8). */
@RunWith(RobolectricTestRunner::class)
class TemplateAndPermissionJobsTest {

    /**
     * A fresh server for each test keeps accounts and templates from leaking between tests.
     */
    @Before
    fun startServer() {
        TestServer.start()
    }

    /**
     * JUnit runs this even when the test fails, so the server never stays up into the next test.
     */
    @After
    fun stopServer() {
        TestServer.stop()
    }

    private fun str(id: Int) = ResourceUtils.loadString(id)

    /**
     * Reads the list straight from the server and blocks, so assertions see stored state rather
     * than what the screen shows.
     */
    private fun serverTemplates() = app.domain.getSmsTemplates().blockingFirst().list

    /**
     * Blocks until the server has created the template and returns the id it assigned.
     */
    private fun create(title: String, text: String): String =
        app.domain.createTemplate("", title, text).blockingFirst().templateId

    /** Lays the list out so its rows exist, and returns the row at this position. */
    private fun row(list: RecyclerView, position: Int): View {
        // Laying the list out at a fixed 1080 by 1920 makes the RecyclerView create holders for
        // the visible positions. A position off screen still has none, and the !! below then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Robolectric keeps only the last PopupWindow shown, so call this right after the click that
     * opens the wanted popup.
     */
    private fun latestPopupContent(): View =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    @Test
    fun j7_templatesAreListedEditedAndDeletedFromTheirScreen() {
        signUp("tpl@example.com", "secret1")
        create("Hello", "Hello there")
        create("Bye", "See you")
        val activity = Robolectric.buildActivity(SMSTemplateActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list loads asynchronously from the server, so the test waits for both rows before
        // touching them.
        assertTrue(await { list.adapter?.itemCount == 2 })

        // Edit the newest (first) row through its menu and the edit popup.
        row(list, 0).findViewById<View>(R.id.img).performClick()
        // The edit entry closes the menu popup and shows a second popup, the edit form, which
        // latestPopupContent then returns.
        latestPopupContent().findViewById<View>(R.id.edit).performClick()
        val edit = latestPopupContent()
        edit.findViewById<EditText>(R.id.et_templateTitle).setText("Later")
        edit.findViewById<EditText>(R.id.et_templateContent).setText("See you later")
        edit.findViewById<View>(R.id.save).performClick()
        // Saving reaches the server asynchronously. The count check that follows proves the edit
        // changed a template in place rather than adding one.
        assertTrue(await { serverTemplates().any { it.title == "Later" && it.text == "See you later" } })
        assertEquals(2, serverTemplates().size)

        // Delete it: the owner's menu offers delete, which asks first.
        row(list, 0).findViewById<View>(R.id.img).performClick()
        // Row 0 still holds the template that was just edited.
        val delete = latestPopupContent().findViewById<View>(R.id.delete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The delete entry only opens a confirmation dialog; nothing is removed until its delete
        // button is pressed.
        clickText(latestDialog()!!, str(R.string.common_delete))
        assertTrue(await { list.adapter?.itemCount == 1 })
        // Only the template created first remains, because row 0 was the newer one.
        assertEquals(listOf("Hello"), serverTemplates().map { it.title })
    }

    @Test
    fun j7_aTemplateDeletedOnTheDeleteScreenIsGone() {
        signUp("one@example.com", "secret1")
        val keep = create("Keep", "Stays")
        val gone = create("Gone", "Goes")
        val activity = Robolectric.buildActivity(SMSTemplateDeleteActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(await { list.adapter?.itemCount == 2 })
        val deleteButton = activity.findViewById<View>(R.id.delete)

        // Rows come newest first: check "Gone" only.
        row(list, 0).performClick()
        // Checking a single row is enough to enable the delete button.
        assertTrue(deleteButton.isEnabled)
        deleteButton.performClick()
        // After the confirmation the deletion runs and the screen finishes itself, which is what
        // the wait below observes.
        clickText(latestDialog()!!, str(R.string.confirm))
        assertTrue(await { activity.isFinishing })
        val ids = serverTemplates().map { it._id }
        assertFalse(ids.contains(gone))
        // Exactly the unchecked template remains, as a one-element list.
        assertEquals(listOf(keep), ids)
    }

    @Test
    fun j7_selectAllDeletesEveryTemplate() {
        signUp("all@example.com", "secret1")
        create("A", "a")
        create("B", "b")
        create("C", "c")
        val activity = Robolectric.buildActivity(SMSTemplateDeleteActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(await { list.adapter?.itemCount == 3 })
        val deleteButton = activity.findViewById<View>(R.id.delete)
        // Select all checks every row at once, with no row clicked.
        activity.findViewById<View>(R.id.selectAll).performClick()
        assertTrue(deleteButton.isEnabled)
        deleteButton.performClick()
        val dialog = latestDialog()!!
        // Confirms the dialog carries the confirm button before pressing it.
        assertTrue(findText(dialog.window!!.decorView, str(R.string.confirm)) != null)
        clickText(dialog, str(R.string.confirm))
        assertTrue(await { activity.isFinishing })
        assertTrue(serverTemplates().isEmpty())
    }

    @Test
    fun j8_storagePermissionAsksOnceThenPointsToTheSettings() {
        // This test creates no account; the prompter only needs a host activity.
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Counters for the two callbacks. The first lambda passed to the prompter counts cancels
        // and the second counts grants.
        var cancelled = 0
        var granted = 0

        // Granted: the request is recorded and the granted action runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        PermissionPrompter.instance.requestStoragePermission(activity, { cancelled++ }, { granted++ })
        // The wait's result is not asserted; the next line checks the count directly.
        await { granted == 1 }
        assertEquals(1, granted)
        // Checks that the granted request left a record in UserSettingsPrefs, which is the state
        // the second request starts from.
        assertTrue(UserSettingsPrefs.hasPermission(permission))

        // Asked before and now always denied: the settings dialog shows; cancel runs the other action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission)
        PermissionPrompter.instance.requestStoragePermission(activity, { cancelled++ }, { granted++ })
        // With the permission now denied, neither action runs straight away: a dialog appears.
        // Cancelling it must run only the cancel action, leaving granted at 1.
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertTrue(findText(dialog.window!!.decorView, str(R.string.action_settings)) != null)
        clickText(dialog, str(R.string.action_cancel))
        assertEquals(1, cancelled)
        assertEquals(1, granted)
    }

    @Test
    fun j8_contactsConsentIsAskedUntilGivenAndLinksThePrivacyPolicy() {
        signUp("consent@example.com", "secret1")
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        var ran = 0
        // The action must not run yet, because the consent popup is shown first.
        LoginGuard.runIfLoggedIn(activity) { ran++ }
        assertEquals(0, ran)
        val popup = latestPopupContent()

        // The footer opens the privacy link of the handshake in the in-app browser.
        popup.findViewById<View>(R.id.privacyPolicy).performClick()
        // The click starts an activity on the host, and nextStartedActivity pops it from
        // Robolectric's queue.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The expected URL is the privacy link cached from the handshake that signUp ran. It is
        // passed under the -URL- extra.
        assertEquals(app.cacheDaoManager.handShaking.privacylink, page.getStringExtra("-URL-"))

        // Agreeing runs the action and is remembered: the next action runs without asking.
        popup.findViewById<View>(R.id.enableContacts).performClick()
        // Agreeing runs the pending action exactly once.
        assertEquals(1, ran)
        assertTrue(UserSettingsPrefs.isUserAgreeAddContact())
        // The popup recorded now is kept, so the check below can prove that no new popup was
        // shown.
        val shown = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        LoginGuard.runIfLoggedIn(activity) { ran++ }
        assertEquals(2, ran)
        // The same instance means the second call showed no popup.
        assertTrue(shown === shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }
}
