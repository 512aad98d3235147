/*
 * Drives the team features under Robolectric: switching and creating teams through the team-select
 * popup, listing, inviting and removing members, renaming a team and leaving one. Each test signs
 * up fresh accounts through TeamTestSupport, clicks through the activities and popups, waits with
 * idleUntil for the asynchronous results, and then checks them both on screen and by calling
 * app.domain against the test server. When a test signs up two users, the later signUp is the
 * current user, and logIn switches back to an earlier one.
 */
package com.bribeza.teams

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import adapter.CheckListAdapter
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.meTab
import com.bribeza.account.AccountTestSupport.row
import com.bribeza.account.AccountTestSupport.rows
import com.bribeza.bean.ContactItem
import com.bribeza.bean.TeamInfo
import com.bribeza.mvpframework.presenter.TeamPresenter
import com.bribeza.teams.TeamTestSupport.RecordingTeamView
import com.bribeza.teams.TeamTestSupport.app
import com.bribeza.teams.TeamTestSupport.currentTeamId
import com.bribeza.teams.TeamTestSupport.idleUntil
import com.bribeza.teams.TeamTestSupport.logIn
import com.bribeza.teams.TeamTestSupport.signUp
import com.bribeza.ui.activity.RemoveTeamMemberActivity
import com.bribeza.ui.activity.TeamMemberActivity
import com.bribeza.ui.activity.TeamSettingActivity
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.customPopupWindowBuilder.strategy.TeamSelectPopup
import dialogs.CustomPopupWindow
import exception.ApiException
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Teams (H1-H7) from their screens and popups, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class TeamJobsTest {

    /**
     * Runs before every test, and stopServer runs after each one, so every test talks to a server
     * it started itself.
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
     * setup() has already run create, start and resume. The activity only serves as the host for
     * the presenter and the popups.
     */
    private fun host(): TeamSettingActivity =
        Robolectric.buildActivity(TeamSettingActivity::class.java).setup().get()

    /**
     * Reads the current team's members straight from the server, using an empty filter.
     */
    private fun members(): List<ContactItem> = app.domain.getContacts("").blockingFirst().list

    /**
     * view.teamList must already be loaded by loadTeamList, or the !! throws.
     */
    private fun teamSelectPopup(host: TeamSettingActivity, view: RecordingTeamView, presenter: TeamPresenter): CustomPopupWindow {
        // As the Me tab does: a chosen team is switched to, a chosen name creates a team.
        return CustomPopupWindow.show(TeamSelectPopup(null, host, view.teamList!!, object : TeamSelectPopup.TeamSelectListener {
            override fun onTeamChosen(team: TeamInfo) {
                presenter.changeTeam(team.teamId)
            }

            override fun onNameChosen(name: String) {
                presenter.createOrUpdateTeam("", name)
            }
        }))
    }

    @Test
    fun h1_switchTeamFromTheTeamList() {
        signUp("owner@example.com")
        val first = currentTeamId()
        // Adds a second team, so the list shows two teams while the user stays on the first.
        val second = app.domain.getTeamInfo("Second", "").blockingFirst()
        val host = host()
        val view = RecordingTeamView()
        val presenter = TeamPresenter(host).apply { attachView(view) }

        presenter.loadTeamList()
        assertTrue(idleUntil { view.teamList != null })
        val list = view.teamList!!
        assertEquals(2, list.list.size)
        // myTeamIndex points at the team the user is on, which is still the first one.
        assertEquals(first, list.list[list.myTeamIndex].teamId)

        val popup = teamSelectPopup(host, view, presenter)
        val rows = popup.contentView.findViewById<LinearLayout>(R.id.list)
        // The popup's rows follow the order of list.list, so a data index is also the child index
        // inside R.id.list.
        val index = list.list.indexOfFirst { it.teamId == second.teamId }
        rows.getChildAt(index).findViewById<View>(R.id.content).performClick()

        // enabledState is recorded once changeTeam reports back. The checks that follow confirm
        // that both the session and the server moved to the second team.
        assertTrue(idleUntil { view.enabledState != null })
        assertEquals(true, view.enabledState)
        assertEquals(second.teamId, currentTeamId())
        assertEquals(second.teamId, app.domain.getTeamDetail().blockingFirst()._id)
    }

    @Test
    fun h2_createTeamThroughThePopupAndSwitchToIt() {
        signUp("creator@example.com")
        val host = host()
        val view = RecordingTeamView()
        val presenter = TeamPresenter(host).apply { attachView(view) }
        presenter.loadTeamList()
        assertTrue(idleUntil { view.teamList != null })

        val popup = teamSelectPopup(host, view, presenter)
        popup.contentView.findViewById<View>(R.id.addTeam).performClick()
        // The create dialog opens as a new popup on top of the selector, so it is fetched as the
        // latest popup.
        val create = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        create.findViewById<EditText>(R.id.teamName).setText("Blue")
        create.findViewById<View>(R.id.done).performClick()

        assertTrue(idleUntil { view.teamInfo != null })
        assertEquals("Blue", view.teamInfo!!.name)
        // The Me tab switches to the created team.
        presenter.changeTeam(view.teamInfo!!.teamId)
        assertTrue(idleUntil { currentTeamId() == view.teamInfo!!.teamId })
        assertEquals("Blue", app.domain.getTeamDetail().blockingFirst().name)
    }

    @Test
    fun h3_memberListShowsTheOwner() {
        signUp("list@example.com")
        val activity = Robolectric.buildActivity(TeamMemberActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>
        // The member list loads asynchronously, so the test waits until the adapter holds items.
        assertTrue(idleUntil { adapter.getItems()?.isNotEmpty() == true })
        // single() fails on more than one member, which proves a new account has exactly its
        // owner.
        val owner = adapter.getItems()!!.map { it as ContactItem }.single()
        assertEquals("Owner", owner.role)
        // The owner sees the add button; h5_onlyTheOwnerRemovesMembers expects it hidden for a
        // member.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.addNumber).visibility)
    }

    @Test
    fun h4_inviteByEmailListsTheInvitee() {
        signUp("inviter@example.com")
        val activity = Robolectric.buildActivity(TeamMemberActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.addNumber).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The invite popup opens with at least one email row, and the test fills the first.
        val row = popup.findViewById<LinearLayout>(R.id.ll_emailList).getChildAt(0)
        row.findViewById<EditText>(R.id.etEmail).setText("guest@example.com")
        popup.findViewById<View>(R.id.mv_invitation).performClick()

        assertTrue(idleUntil { members().any { it.email == "guest@example.com" } })
    }

    @Test
    fun h4_invalidEmailIsNotSent() {
        signUp("careful@example.com")
        val activity = Robolectric.buildActivity(TeamMemberActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.addNumber).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val row = popup.findViewById<LinearLayout>(R.id.ll_emailList).getChildAt(0)
        row.findViewById<EditText>(R.id.etEmail).setText("not-an-email")
        popup.findViewById<View>(R.id.mv_invitation).performClick()
        // An invalid address is rejected on the client, so a single idle is enough before
        // checking.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvError).visibility)
        // Only the owner is left, which shows that no invitation reached the server.
        assertEquals(1, members().size)
    }

    @Test
    fun h5_ownerRemovesAMember() {
        signUp("member@example.com")
        // The member signs up first so that the address exists. The later sign-up is the current
        // user and owns the team the member joins.
        signUp("boss@example.com")
        app.domain.inviteByEmails("member@example.com").blockingFirst()
        val activity = Robolectric.buildActivity(TeamMemberActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as CheckListAdapter<*>
        // Waits for both rows, the owner and the invitee.
        assertTrue(idleUntil { adapter.getItems()?.size == 2 })

        activity.findViewById<View>(R.id.operation_holder).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RemoveTeamMemberActivity::class.java.name, started.component!!.className)
        val remove = Robolectric.buildActivity(RemoveTeamMemberActivity::class.java, started).setup().get()
        val list = remove.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Owners are left out, so the one row is the member.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.holder).performClick()
        // After a row is selected, this button opens the confirm dialog instead of adding.
        remove.findViewById<View>(R.id.addNumber).performClick()
        // AlertDialogBuilder puts the positive action ("Remove") on its button_cancel view.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_cancel).performClick()

        // The screen finishes once the removal succeeds, and only the owner remains.
        assertTrue(idleUntil { remove.isFinishing })
        assertEquals(listOf("boss@example.com"), members().map { it.email })
    }

    @Test
    fun h5_onlyTheOwnerRemovesMembers() {
        signUp("worker@example.com")
        val ownTeam = currentTeamId()
        signUp("chief@example.com")
        val chiefTeam = currentTeamId()
        app.domain.inviteByEmails("worker@example.com").blockingFirst()
        // Records the owner's id while the chief is logged in, so the member can later try to
        // remove them.
        val chiefId = members().single { it.role == "Owner" }._id

        logIn("worker@example.com")
        // After switching into the chief's team, the config call is repeated as sign-up does, and
        // then the test checks that the current team changed.
        app.domain.switchTeam(chiefTeam).blockingFirst()
        app.domain.getFirebaseConfig().blockingFirst()
        assertNotEquals(ownTeam, currentTeamId())
        val activity = Robolectric.buildActivity(TeamMemberActivity::class.java).setup().get()
        // The result is not asserted here; the next line checks the final visibility.
        idleUntil { activity.findViewById<View>(R.id.addNumber).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.addNumber).visibility)
        assertFalse(activity.findViewById<View>(R.id.operation_holder).visibility == View.VISIBLE)
        // The call must throw ApiException, and a count of two shows that the owner was kept.
        try {
            app.domain.removeByIds(chiefId).blockingFirst()
            fail("a member removed the owner")
        } catch (e: ApiException) {
            assertEquals(2, members().size)
        }
    }

    @Test
    fun h6_ownerRenamesTheTeam() {
        signUp("renamer@example.com")
        val controller = Robolectric.buildActivity(TeamSettingActivity::class.java).setup()
        val activity = controller.get()
        // The rename button only appears for the owner, so the test waits for it.
        idleUntil { activity.findViewById<View>(R.id.changeTeamName).visibility == View.VISIBLE }
        // onResumeFromBackground loads the team, as on each return to the screen.
        val name = activity.findViewById<EditText>(R.id.teamName)
        assertTrue(idleUntil { name.text.isNotEmpty() })
        val button = activity.findViewById<View>(R.id.changeTeamName)
        // The first click unlocks the name field; the second click below saves it.
        button.performClick()
        assertTrue(name.isEnabled)
        name.setText("Renamed")
        button.performClick()

        assertTrue(idleUntil { app.domain.getTeamDetail().blockingFirst().name == "Renamed" })
        assertTrue(idleUntil { !name.isEnabled })

        // Renamed elsewhere while the screen is in the background: the return shows the new name.
        controller.pause().stop()
        app.domain.updateTeamName("Elsewhere").blockingFirst()
        controller.restart().start().resume()
        assertTrue(idleUntil { name.text.toString() == "Elsewhere" })
    }

    @Test
    fun h7_memberLeavesTheTeamFromTheMeTab() {
        signUp("leaver@example.com")
        val ownTeam = currentTeamId()
        signUp("host@example.com")
        val hostTeam = currentTeamId()
        app.domain.inviteByEmails("leaver@example.com").blockingFirst()

        logIn("leaver@example.com")
        app.domain.switchTeam(hostTeam).blockingFirst()
        val list = meTab().second
        // The Me tab list builds asynchronously, so the test waits for all ten rows before looking
        // up the leave row by its text.
        assertTrue(idleUntil { rows(list).size == 10 })
        row(list, ResourceUtils.loadString(R.string.team_leave)).performClick()
        // Confirms in the dialog by clicking the view that shows the leave confirmation text.
        clickText(ShadowDialog.getLatestDialog(), ResourceUtils.loadString(R.string.leave_team_confirm))

        // After leaving, the current team falls back to the member's own team, and the left team
        // drops out of their list.
        assertTrue(idleUntil { currentTeamId() == ownTeam })
        assertTrue(app.domain.getTeamList().blockingFirst().list.none { it.teamId == hostTeam })
    }
}
