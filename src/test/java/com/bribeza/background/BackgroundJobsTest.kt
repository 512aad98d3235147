/*
 * Robolectric tests that hand push payloads straight to the Firebase, Umeng and Getui service
 * entry points. They then follow what the app does: which notifications are posted, which activity
 * each notification's tap starts, and what the test server records. Other tests drive the
 * preference content provider by URI, start services directly, feed a fake address book through a
 * registered content provider, and swap RxJava's computation scheduler for a TestScheduler to step
 * a polling timer. Each test starts its own server, and teardown also resets RxJava's plugins so a
 * swapped scheduler does not carry into the next test.
 */
package com.bribeza.background

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.recyclerview.widget.RecyclerView
import adapter.TaskAdapter
import com.bribeza.R
import com.bribeza.bean.ContactListInfo
import com.bribeza.bean.PurchaseVO
import com.bribeza.service.ValidatePurchaseService
import com.bribeza.bean.ZipVO
import com.bribeza.service.ContactSyncService
import com.bribeza.service.NoticeCheckInService
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.MainActivity
import com.bribeza.ui.activity.TaskListActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.utils.FormatUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.umeng.message.UmengMessageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Push handlers, token upload, notifications, services, the preference provider and polling (M5-M16). */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * A getter, so each access reads the application instance of the current run.
     */
    private val app: TextrApplication get() = TextrApplication.app
    private val notifications: NotificationManager
        get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun start() {
        TestServer.start()
    }

    @After
    fun stop() {
        // m16 installs a computation scheduler handler. Resetting here restores the default
        // schedulers even when that test fails part way.
        RxJavaPlugins.reset()
        TestServer.stop()
    }

    /** Signs up, tops up and subscribes 14155550100, the number the pushes are addressed to. */
    private fun signUpWithNumber(email: String) {
        // The steps run in order: account, credit, then the number. The blockingFirst on the
        // subscription waits for the server's answer, so the number exists before any push
        // arrives.
        signUp(email)
        ApiServer.credit(email, "100")
        // The national number with tel code 1 forms the full number that messageFields and
        // callFields address.
        app.domain.subscribeNumber("4155550100", "1", "standard", "", "Local", "California", 0, 0).blockingFirst()
    }

    private fun signUp(email: String) {
        TestServer.enterWithEmailCode(email, 2)
        // The blocking fetch makes the config's answer arrive before the test goes on.
        app.domain.getFirebaseConfig().blockingFirst()
    }

    /** The fields of a pushed chat message from 12125550199 to 14155550100 in the user's team. */
    private fun messageFields(messageId: String, text: String): Map<String, String> = mapOf(
        "type" to "message", "messageId" to messageId, "teamId" to app.userSessionManager.currentUser.teamId,
        "smsId" to "sms-$messageId", "time" to FormatUtils.currentUtcTime(), "text" to text, "media" to "",
        "msgType" to "sms", "direction" to "in", "isSystemNotice" to "NO",
        "fromTelCode" to "1", "fromPhone" to "2125550199", "fromNumber" to "12125550199",
        "toTelCode" to "1", "toPhone" to "4155550100", "toNumber" to "14155550100",
        "callerName" to "Ann", "memberName" to "", "numberName" to "Office", "tagColor" to "", "tagName" to "", "contactId" to "")

    /** A pushed call offer from +44 2079460000 to 14155550100. */
    private fun callFields(messageId: String, time: String): Map<String, String> = mapOf(
        "type" to "callVirtualPhone", "action" to "call", "messageId" to messageId,
        "teamId" to app.userSessionManager.currentUser.teamId, "time" to time, "callId" to "call-$messageId",
        "destNumber" to "4155550100", "destTelCode" to "1", "destCountryCode" to "US",
        "callerNumber" to "2079460000", "callerName" to "Bob", "callerTelCode" to "44", "callerCountryCode" to "GB",
        "numberName" to "Office", "callType" to "sip", "tagColor" to "", "tagName" to "", "contactId" to "")

    /** The Umeng/Getui message JSON carrying [custom] as body.custom. */
    private fun pushJson(custom: Map<String, String>): String =
        Gson().toJson(mapOf("display_type" to "custom", "msg_id" to custom["messageId"], "body" to mapOf("custom" to custom)))

    /**
     * Looks a posted notification up by its body text. Tests use it both to find one that was
     * shown and to check, through null, that one was not.
     */
    private fun postedWithText(text: String): Notification? = shadowOf(notifications).allNotifications
        .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }

    /** Sends the notification's tap and returns the started activity's component. */
    private fun tap(notification: Notification): ComponentName {
        // Sends the PendingIntent as a tap would. The activity it starts is queued on the shadow
        // application, and resolving that intent against the package manager gives the target
        // component.
        notification.contentIntent.send()
        val started: Intent = shadowOf(app).nextStartedActivity
        return started.resolveActivity(app.packageManager)
    }

    @Test
    fun m5_pushedCallOpensTheIncomingCallScreen() {
        signUp("fcmcall@example.com")
        // The call offer carries the current UTC time, so it counts as fresh. The stale-call test
        // below shows that an older offer is dropped.
        assertTrue(FirebaseMessagingService.deliver(app, RemoteMessage(callFields("c1", FormatUtils.currentUtcTime()))))
        // The call notification is posted under a fixed id, so the test waits for that id rather
        // than for text.
        TestServer.idleUntil { shadowOf(notifications).getNotification(6743) != null }
        val call = shadowOf(notifications).getNotification(6743)
        assertNotNull(call)
        // Tapping the call notification starts the call screen with the payload's call id, which
        // is "call-" plus the messageId.
        val started = call!!.contentIntent.let { it.send(); shadowOf(app).nextStartedActivity }
        assertEquals("call-c1", started.getStringExtra("-CALL_ID-"))
        assertEquals(ComponentName(app, OutCallActivity::class.java), started.resolveActivity(app.packageManager))
        // The screen is built from that very intent. Its answer button must be visible, and the
        // screen must stay open.
        val screen = Robolectric.buildActivity(OutCallActivity::class.java, started).setup().get()
        assertEquals(android.view.View.VISIBLE, screen.findViewById<android.view.View>(R.id.start).visibility)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun m7_umengMessageRaisesItsNotificationAndTheTapOpensTheChat() {
        signUp("umeng@example.com")
        assertTrue(UmengMessageService.deliver(app, pushJson(messageFields("u1", "hello from umeng"))))
        assertTrue(TestServer.idleUntil { postedWithText("hello from umeng") != null })
        // Umeng and Getui get the same JSON wrapping the same custom map. m7 and m8 check that
        // each channel ends at the chat screen.
        assertEquals(ComponentName(app, ChatRoomActivity::class.java), tap(postedWithText("hello from umeng")!!))
    }

    @Test
    fun m8_getuiPayloadReachesTheSameHandling() {
        signUp("getui@example.com")
        assertTrue(GTIntentService.deliver(app, pushJson(messageFields("g1", "hello from getui"))))
        assertTrue(TestServer.idleUntil { postedWithText("hello from getui") != null })
        assertEquals(ComponentName(app, ChatRoomActivity::class.java), tap(postedWithText("hello from getui")!!))
    }

    @Test
    fun m6_newTokenReachesTheServer() {
        signUp("token@example.com")
        assertTrue(FirebaseMessagingService.deliverNewToken(app, "fcm-token-1"))
        // The token upload is asynchronous, so the test polls the server's record for this account
        // until it holds the new token.
        assertTrue(TestServer.idleUntil { ApiServer.firebaseToken("token@example.com") == "fcm-token-1" })
    }

    @Test
    fun m15_providerAnswersWithTheStoredPreference() {
        // commit writes synchronously, so both values are stored before the provider is queried.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("ringtone", "bell").putBoolean("vibrate", true).commit()
        // The URI's last segment is the preference key, and the answer is a cursor with a "value"
        // column.
        val ringtone = app.contentResolver.query(Uri.parse("content://com.bribeza.prefs/preferences/ringtone"), null, null, null, null)!!
        assertTrue(ringtone.moveToFirst())
        assertEquals("bell", ringtone.getString(ringtone.getColumnIndexOrThrow("value")))
        ringtone.close()
        val vibrate = app.contentResolver.query(Uri.parse("content://com.bribeza.prefs/preferences/vibrate"), null, null, null, null)!!
        assertTrue(vibrate.moveToFirst())
        // The boolean is read as an int from column 1, and true must come back as 1.
        assertEquals(1, vibrate.getInt(1))
        vibrate.close()
    }

    @Test
    fun pushesOfAnotherTeamRepeatsAndStaleCallsAreDropped() {
        signUp("drops@example.com")
        // A copy of a normal message with another team id. It must not be shown.
        val other = messageFields("d1", "other team").toMutableMap().apply { put("teamId", "no-such-team") }
        UmengMessageService.deliver(app, pushJson(other))
        UmengMessageService.deliver(app, pushJson(messageFields("d2", "first copy")))
        // The same messageId through another channel is handled once.
        GTIntentService.deliver(app, pushJson(messageFields("d2", "second copy")))
        // Parses the current UTC time and moves it back six minutes (6 * 60 * 1000 ms), so the
        // call offer is old enough to be dropped.
        val stale = FormatUtils.currentUtcTime().let {
            val f = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            f.timeZone = java.util.TimeZone.getTimeZone("UTC")
            f.format(java.util.Date(f.parse(it)!!.time - 6 * 60 * 1000))
        }
        FirebaseMessagingService.deliver(app, RemoteMessage(callFields("d3", stale)))
        // A condition that never holds makes idleUntil run to the end of its own wait, so all
        // three pushes have been handled before the checks.
        TestServer.idleUntil { false }
        assertNull(postedWithText("other team"))
        assertNotNull(postedWithText("first copy"))
        // d2 arrived twice with different texts. The second text's absence shows the repeat was
        // dropped rather than shown as well or in place of the first.
        assertNull(postedWithText("second copy"))
        // The stale call offer posts nothing under the call notification's id.
        assertNull(shadowOf(notifications).getNotification(6743))
    }

    @Test
    fun providerUpdatesAndResetsPreferences() {
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        prefs.edit().putString("ringtone", "bell").commit()
        val uri = Uri.parse("content://com.bribeza.prefs/preferences/ringtone")
        // update reports one row changed, and the new string is written through to the shared
        // preferences.
        assertEquals(1, app.contentResolver.update(uri, ContentValues().apply { put("value", "chime") }, null, null))
        assertEquals("chime", prefs.getString("ringtone", null))
        prefs.edit().putInt("volume", 3).commit()
        // volume was stored as an int, so the value is written back as an int and reads 7 through
        // getInt.
        app.contentResolver.update(Uri.parse("content://com.bribeza.prefs/preferences/volume"), ContentValues().apply { put("value", 7) }, null, null)
        assertEquals(7, prefs.getInt("volume", 0))
        // The raz path clears every preference. Afterwards a query for the removed key returns
        // null rather than an empty cursor.
        app.contentResolver.update(Uri.parse("content://com.bribeza.prefs/raz"), ContentValues(), null, null)
        assertFalse(prefs.contains("ringtone"))
        assertNull(app.contentResolver.query(uri, null, null, null, null))
    }

    @Test
    fun m11_m13_cancelledCallRaisesAMissedCallWhoseTapOpensTheDialer() {
        signUpWithNumber("missed@example.com")
        // The same call payload with action "cancel" ends as a missed-call notice.
        val cancel = callFields("x1", FormatUtils.currentUtcTime()).toMutableMap().apply { put("action", "cancel") }
        assertTrue(UmengMessageService.deliver(app, pushJson(cancel)))
        val tip = app.getString(R.string.missed_call_tip)
        assertTrue(TestServer.idleUntil { postedWithText(tip) != null })
        val started = postedWithText(tip)!!.contentIntent.let { it.send(); shadowOf(app).nextStartedActivity }
        assertEquals(ComponentName(app, DialerActivity::class.java), started.resolveActivity(app.packageManager))
        // The dialer receives the caller's name, tel code and number from the push as its reply
        // target.
        assertEquals(ZipVO("Bob", "44", "2079460000"), started.getParcelableExtra<ZipVO>("-REPLY_INFO-"))
    }

    @Test
    fun m12_checkInServiceOpensHomeOnTheMePage() {
        // startCommand passes flags 0 and start id 1. The service itself starts the main activity.
        Robolectric.buildService(NoticeCheckInService::class.java, Intent(app, NoticeCheckInService::class.java))
            .create().startCommand(0, 1)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), started.resolveActivity(app.packageManager))
        assertTrue(started.getBooleanExtra("mePage", false))
        // A sticky restart after the process was killed passes no intent.
        (Robolectric.buildService(NoticeCheckInService::class.java).create().get() as Service).onStartCommand(null, 0, 2)
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("mePage", false))
    }

    /** The device address book: Carol with two numbers, bob with one; it knows no "company" column. */
    class DeviceContacts : android.content.ContentProvider() {
        /**
         * Two rows share contact id 1, so the reader must merge them into one contact. The
         * lower-case name sorts first in the result, which plain string order would not give.
         */
        private val rows = listOf(
            mapOf(Phone.CONTACT_ID to "1", Phone.DISPLAY_NAME to "Carol", Phone.NUMBER to "+1 (212) 555-0101", "phonebook_label" to "C"),
            mapOf(Phone.CONTACT_ID to "1", Phone.DISPLAY_NAME to "Carol", Phone.NUMBER to "+1 212 555 0102", "phonebook_label" to "C"),
            mapOf(Phone.CONTACT_ID to "2", Phone.DISPLAY_NAME to "bob", Phone.NUMBER to "415-555-0100", "phonebook_label" to "B"))

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Throws if the projection asks for company, so the reader must query without that
            // column. m10 then expects company to be an empty string.
            require(!projection!!.contains("company")) { "no such column: company" }
            val cursor = MatrixCursor(projection)
            // Any column the fake does not hold comes back as an empty string.
            rows.forEach { row -> cursor.addRow(projection.map { row[it] ?: "" }) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    class ContactListCatcher {
        /**
         * Volatile because the event may be delivered on a thread other than the one polling in
         * idleUntil.
         */
        @Volatile var info: ContactListInfo? = null

        @Subscribe
        fun onContacts(event: ContactListInfo) {
            info = event
        }
    }

    @Test
    fun m10_contactsReaderPostsTheDeviceContactsMergedAndSorted() {
        Robolectric.setupContentProvider(DeviceContacts::class.java, "com.android.contacts")
        val catcher = ContactListCatcher()
        EventBus.getDefault().register(catcher)
        try {
            Robolectric.buildService(ContactSyncService::class.java, Intent(app, ContactSyncService::class.java))
                .create().startCommand(0, 1)
            assertTrue(TestServer.idleUntil { catcher.info != null })
        } finally {
            // Unregistered in finally so that a failed wait leaves no subscriber on the shared
            // default bus.
            EventBus.getDefault().unregister(catcher)
        }
        val contacts = catcher.info!!.contactList!!
        // The lower-case name sorts ahead of the capitalised one.
        assertEquals(listOf("bob", "Carol"), contacts.map { it.name })
        // The two merged numbers keep their order, with brackets, spaces and dashes removed,
        // leaving + and digits.
        assertEquals(listOf("+12125550101", "+12125550102"), contacts[1].numberList.map { it.number })
        // The merged contact's id ends with the device contact id after the separator.
        assertTrue(contacts[1]._id.endsWith("@#@1"))
        assertEquals("", contacts[1].company)
    }

    @Test
    fun m16_campaignListPollsEveryTenSecondsForStatus() {
        signUpWithNumber("poll@example.com")
        // One message goes out per server tick, so 50 recipients keep the campaign sending for seconds.
        val recipients = (1000 until 1050).joinToString(",") { "1415555$it" }
        app.domain.createCampaign("Spring", "14155550100", recipients, "Hello all").blockingFirst()
        val clock = TestScheduler()
        // Set before the screen is built, so the screen's timer runs on the test clock and fires
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val screen = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()
        val adapter = screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as TaskAdapter
        assertTrue(TestServer.idleUntil { !adapter.isListEmpty() })
        assertTrue(adapter.getDisplayList().single().status != 3)
        // After the flush the server holds the final status, but the row changes only when the
        // screen polls again.
        ApiServer.flushTasks()
        // Nine seconds is short of the ten-second period, so after idling the row still has the
        // old status. One more second reaches ten, and that poll brings status 3.
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        TestServer.idleUntil { false }
        assertTrue(adapter.getDisplayList().single().status != 3)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertTrue(TestServer.idleUntil { adapter.getDisplayList().single().status == 3 })
    }

    @Test
    fun m9_onlyTheCurrentUsersPendingPurchasesAreResumed() {
        signUp("resume@example.com")
        val mine = app.userSessionManager.currentUser.callPin
        // Three pending purchases: one under this user's pin, one under another pin, and one with
        // an empty pin.
        app.cacheDaoManager.setPurchases(listOf("mine" to mine, "other" to "99999999", "none" to "").map { (order, pin) ->
            PurchaseVO().apply { sku = "credit_10"; orderId = order; rechargeCallpin = pin }
        })
        ValidatePurchaseService.resumePendingPurchases(app)
        // Runs one second of main-looper time so the posted service starts are queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Pops started services until none is left and keeps the order ids of the validation
        // service. The result is only this user's purchase and the one with an empty pin, in that
        // order.
        val resumed = generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component == ComponentName(app, ValidatePurchaseService::class.java) }
            .map { it.getStringExtra("orderId") }.toList()
        assertEquals(listOf("mine", "none"), resumed)
    }
}
