/*
 * Exercises group-SMS campaigns against the test server. Before each test the setup starts the
 * server, signs in by email code, credits 200 and subscribes one number. After each test the
 * RxJava hooks are reset and the server is stopped. Campaigns are made directly through
 * app.domain.createCampaign or through the editor screen. ApiServer.flushTasks completes their
 * sending, so statuses and counts are final when asserted. Status values seen here are 1 while
 * sending, 2 after a pause and 3 when finished.
 */
package com.bribeza.campaigns

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.SubTaskAdapter
import adapter.TaskAdapter
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.account.AccountTestSupport.clickText
import com.bribeza.account.AccountTestSupport.findText
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TaskIdVO
import com.bribeza.bean.TaskVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.CowsOnDiscountActivity
import com.bribeza.ui.activity.SendMessageGroupActivity
import com.bribeza.ui.activity.TaskDetailActivity
import com.bribeza.ui.activity.TaskListActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import exception.ApiException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

/** Group-SMS campaigns (I1-I5) from their screens, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CampaignJobsTest {

    private val app get() = TextrApplication.app
    private val email = "campaigner@example.com"
    private val own = "4155550123"

    @Before
    fun startServerWithANumber() {
        TestServer.start()
        val domain = app.domain
        TestServer.enterWithEmailCode(email, 2)
        domain.getFirebaseConfig().blockingFirst()
        ApiServer.credit(email, "200")
        domain.subscribeNumber(own, "1", "", "", "", "", 1, 0).blockingFirst()
    }

    @After
    fun stopServer() {
        // Undoes the computation scheduler swap made in the pause test. RxJavaPlugins is global,
        // so a frozen scheduler left in place would stall later tests.
        RxJavaPlugins.reset()
        TestServer.stop()
    }

    /** TestServer.idleUntil (up to 5 s). */
    private fun idleUntil(condition: () -> Boolean): Boolean = TestServer.idleUntil { condition() }

    /**
     * Builds count comma-separated numbers from 14155551000 upward; count 2 gives
     * "14155551000,14155551001".
     */
    private fun recipients(count: Int) = (0 until count).joinToString(",") { "1415555" + (1000 + it) }

    /**
     * The sender is the own number with country code 1 in front, and the text defaults to "Hello
     * all".
     */
    private fun campaign(count: Int, text: String = "Hello all"): TaskIdVO =
        app.domain.createCampaign("Spring", "1$own", recipients(count), text).blockingFirst()

    /**
     * Reads only the campaigns of the current year and month, as returned by
     * FormatUtils.currentYearMonth.
     */
    private fun serverTasks(): List<TaskVO> = app.domain.getTaskList(FormatUtils.currentYearMonth(), "").blockingFirst().list

    private fun serverTask(id: TaskIdVO): TaskVO = app.domain.getTaskOne(id.taskId, id.createTime).blockingFirst().task

    private fun host(): TaskListActivity = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()

    /** Starts the editor as its launcher does: own numbers first, then the screen for a result. */
    private fun openEditor(from: TaskListActivity, mode: SendMessageGroupActivity.GroupType, task: TaskVO?): SendMessageGroupActivity {
        SendMessageGroupActivity.launch(from, mode, task)
        assertTrue(idleUntil { shadowOf(from).peekNextStartedActivity() != null })
        // Consumes the editor's start intent, so the editor is built exactly as its launcher
        // asked.
        val started = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(SendMessageGroupActivity::class.java, started).setup().get()
    }

    /**
     * Answers the contact picker's result request directly instead of running it. Each number
     * becomes a selected contact named "Ann" plus the number, with code 1. The list is passed back
     * under "mSelectIDS" with result code 262.
     */
    private fun pickRecipients(editor: SendMessageGroupActivity, vararg numbers: String) {
        editor.findViewById<View>(R.id.toManList).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        val contacts = ArrayList(numbers.map { n ->
            ContactItem(name = "Ann $n", numberList = arrayListOf(NumberVO(number = n, telCode = "1", isSelected = true)))
        })
        val data = Intent().putExtras(Bundle().apply { putParcelableArrayList("mSelectIDS", contacts) })
        shadowOf(editor).receiveResult(request.intent, 262, data)
    }

    @Test
    fun i1_campaignListShowsTheMonthsCampaigns() {
        campaign(2)
        // Finishes the first campaign before the second starts, so the list holds one finished and
        // one running campaign.
        ApiServer.flushTasks()
        // one message per 0.2 s: this one is still sending while the list is read
        campaign(100)
        val activity = host()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as TaskAdapter
        // Waits for two display items and two laid-out children, so both view holders exist when
        // their state text is read.
        assertTrue(idleUntil { !adapter.isListEmpty() && adapter.getDisplayList().size == 2 && list.childCount == 2 })
        assertEquals(listOf("Spring", "Spring"), adapter.getDisplayList().map { it.campaignName })
        // a running campaign (1) reads delivering, a finished one (3) all delivered
        val states = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.state).text.toString() }
        assertEquals(listOf(1, 3), adapter.getDisplayList().map { it.status })
        assertEquals(listOf(R.string.delivering, R.string.all_delivered).map { ResourceUtils.loadString(it) }, states)
    }

    @Test
    fun i2_createCampaignFromTheEditor() {
        val editor = openEditor(host(), SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
        pickRecipients(editor, "14155551000", "14155551001")
        assertTrue(idleUntil { editor.findViewById<View>(R.id.rate).visibility == View.VISIBLE })
        // The rate, parts, total and fee lines carry their values.
        fun shown(id: Int) = editor.findViewById<TextView>(id).text.toString()
        val money = Regex("\\$\\d+\\.\\d{4}")
        assertTrue(idleUntil { shown(R.id.fee).isNotEmpty() })
        val lines = listOf(R.id.rate, R.id.characters, R.id.totalCost, R.id.fee).map { shown(it) }
        assertTrue(lines.toString(), money.containsMatchIn(lines[0]) && lines[1].contains("1") && money.containsMatchIn(lines[2]) && lines[3].contains("2"))
        editor.findViewById<EditText>(R.id.content).setText("Sale today")
        editor.findViewById<View>(R.id.sendMessage).performClick()

        assertTrue(idleUntil { serverTasks().isNotEmpty() })
        val task = serverTasks().single()
        // The two picked numbers reach the server comma-joined in pick order.
        assertEquals("14155551000,14155551001", task.to)
        assertTrue(task.text.startsWith("Sale today"))
        // The host list may still be loading older months behind the editor, so its loading dialog
        // can be the latest one; the success dialog is the one showing its title.
        val sent = ResourceUtils.loadString(R.string.group_message_sent_title)
        assertTrue(idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && findText(it.window!!.decorView, sent, false) != null } })
    }

    @Test
    fun i2_lowBalanceOffersTheTopUpLinkToTheRechargePage() {
        // credit with "0" returns the current balance, and crediting its negation brings the
        // balance to zero.
        ApiServer.credit(email, "-" + ApiServer.credit(email, "0"))
        val recharge = ApiServer.current().baseUrl() + "page/recharge"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Registers a browser for the recharge URL so the VIEW intent can resolve when the link is
        // tapped.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(recharge)), browser)
        val editor = openEditor(host(), SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
        pickRecipients(editor, "14155551000")
        assertTrue(idleUntil { editor.findViewById<View>(R.id.rate).visibility == View.VISIBLE })
        editor.findViewById<EditText>(R.id.content).setText("Sale today")
        editor.findViewById<View>(R.id.sendMessage).performClick()

        val learn = ResourceUtils.loadString(R.string.low_value_learn)
        // A loading dialog may sit above it; the low-balance dialog is the one showing the link.
        val shown = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && findText(it.window!!.decorView, learn) != null } }
        assertTrue(idleUntil { shown() != null })
        assertNotNull(findText(shown()!!.window!!.decorView, ResourceUtils.loadString(R.string.operator_cancel)))
        clickText(shown()!!, learn)
        @Suppress("DEPRECATION")
        val view = shadowOf(editor).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(recharge, view.dataString)
        // The refused send must leave no campaign on the server.
        assertTrue(serverTasks().isEmpty())
    }

    @Test
    fun i2_noRecipientsOrNoTextIsRefused() {
        val editor = openEditor(host(), SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
        val presenter = editor.getPresenter()!!
        val ann = ContactItem(name = "Ann", numberList = arrayListOf(NumberVO(number = "14155551000", telCode = "1")))
        // Three calls that must be refused before reaching the server: no recipients, blank text
        // and a blank name.
        presenter.createTask("Spring", mutableListOf(), "Hello")
        presenter.createTask("Spring", mutableListOf(ann), "   ")
        presenter.createTask("  ", mutableListOf(ann), "Hello")
        // Runs the looper a fixed number of times instead of waiting on a condition, since nothing
        // is expected to happen.
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(serverTasks().isEmpty())
        // The server refuses a campaign whose recipients are all invalid.
        try {
            // "12" is the only recipient, so the server has no valid one and must throw
            // ApiException without storing a task.
            app.domain.createCampaign("Spring", "1$own", "12", "Hello").blockingFirst()
            fail("a campaign without valid recipients was created")
        } catch (e: ApiException) {
            assertTrue(serverTasks().isEmpty())
        }
    }

    @Test
    fun i3_pauseStopsSendingAndResumeGoesOn() {
        val id = campaign(50)
        // The screen's 10 s poll (M16) runs on the computation scheduler; it stays still here, as a
        // poll answered after the pause would show the old status until the next poll.
        val pollClock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { pollClock }
        val activity = Robolectric.buildActivity(CowsOnDiscountActivity::class.java,
            Intent(app, CowsOnDiscountActivity::class.java).putExtras(Bundle().apply { putParcelable("TaskIdVO", id) }))
            .setup().get()
        assertTrue(idleUntil { activity.task != null })
        val state = activity.findViewById<View>(R.id.state_mtv)

        // The first tap pauses. The server status must reach 2, and sentCount must stay the same
        // across 800 ms, which shows sending has stopped.
        state.performClick()
        assertTrue(idleUntil { serverTask(id).status == 2 })
        val sent = serverTask(id).sentCount
        Thread.sleep(800)
        assertEquals(sent, serverTask(id).sentCount)

        // state.tag holds the status the screen shows. Waiting for 2 there makes the second tap
        // resume rather than pause again.
        assertTrue(idleUntil { state.tag == 2 })
        state.performClick()
        assertTrue(idleUntil { serverTask(id).status == 1 })
        // Flushing after resume must finish the campaign: status 3 with all 50 messages sent.
        ApiServer.flushTasks()
        val done = serverTask(id)
        assertEquals(3, done.status)
        assertEquals(50, done.sentCount)
    }

    @Test
    fun i4_finishedCampaignOpensPrefilledAndResends() {
        val id = campaign(2, "Once more")
        ApiServer.flushTasks()
        val task = serverTask(id)
        assertEquals(3, task.status)
        // MODE_EDIT with a finished task must open the editor with the task's text already filled
        // in.
        val editor = openEditor(host(), SendMessageGroupActivity.GroupType.MODE_EDIT, task)
        assertEquals("Once more", editor.findViewById<EditText>(R.id.content).text.toString())
        assertTrue(idleUntil { editor.findViewById<View>(R.id.rate).visibility == View.VISIBLE })

        editor.findViewById<View>(R.id.sendMessage).performClick()
        assertTrue(idleUntil { serverTasks().size == 2 })
        // The resend adds a second campaign, and the first in the server list carries the same
        // recipients as the original.
        assertEquals(task.to, serverTasks().first().to)
    }

    /**
     * The loading dialog counts as shown while a fragment with LoadingProgressDialog.tag is
     * attached to the activity's fragment manager.
     */
    private fun loadingShown(activity: android.app.Activity) =
        activity.fragmentManager.findFragmentByTag(LoadingProgressDialog.tag) != null

    @Test
    fun loadingDialogIsGoneOnceTheAnswerArrives() {
        val editor = openEditor(host(), SendMessageGroupActivity.GroupType.MODE_NORMAL, null)
        pickRecipients(editor, "14155551000")
        // the rate line gets its text when the rate check answers
        assertTrue(idleUntil { editor.findViewById<android.widget.TextView>(R.id.rate).text.isNotEmpty() })
        // Once the rate has answered, no loading dialog may remain.
        assertTrue(!loadingShown(editor))

        val id = campaign(2)
        ApiServer.flushTasks()
        val detail = Robolectric.buildActivity(TaskDetailActivity::class.java,
            Intent(app, TaskDetailActivity::class.java).putExtras(Bundle().apply { putParcelable("TaskVO", serverTask(id)) }))
            .setup().get()
        val adapter = detail.findViewById<RecyclerView>(R.id.recyclerView).adapter as SubTaskAdapter
        // Both recipients of campaign(2) must be listed before the dialog check, so the check runs
        // after the answer has arrived.
        assertTrue(idleUntil { adapter.itemCount == 2 })
        assertTrue(!loadingShown(detail))
    }

    @Test
    fun i5_deliveryListShowsEachRecipient() {
        val id = campaign(3)
        ApiServer.flushTasks()
        val task = serverTask(id)
        val activity = Robolectric.buildActivity(TaskDetailActivity::class.java,
            Intent(app, TaskDetailActivity::class.java).putExtras(Bundle().apply { putParcelable("TaskVO", task) }))
            .setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as SubTaskAdapter
        assertTrue(idleUntil { adapter.itemCount == 3 })
        // The server also reports three sub-tasks for the campaign, one per recipient of
        // campaign(3).
        assertEquals(3, app.domain.getSubTasks("1", task._id, task.createTime, "").blockingFirst().list.size)
    }
}
