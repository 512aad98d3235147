/*
 * Robolectric tests of the dialer, the outgoing and answering call screens, the recent-call list,
 * call recording and the recording lists. The helpers chain the real screens. openDialer launches
 * the dialer through its own launch method and builds it from the started intent. placeCall
 * presses the dial key and builds the call screen the same way, and recordACall adds recording and
 * hang-up on top. Server answers and call state arrive asynchronously, so checks wait with idle
 * until a condition holds, and tests that place or answer a call bind the SIP service first.
 */
package com.bribeza.calls

import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.UserProfile
import app.message.UserSettingsPrefs
import app.repository.CallHelper
import com.bribeza.R
import com.bribeza.bean.NumberVO
import com.bribeza.bean.ZipVO
import com.bribeza.calls.CallTestSupport.app
import com.bribeza.calls.CallTestSupport.bindSipService
import com.bribeza.calls.CallTestSupport.idle
import com.bribeza.calls.CallTestSupport.signUpWithNumber
import com.bribeza.utils.FormatUtils
import com.bribeza.contacts.ContactTestSupport.settle
import com.bribeza.utils.NotificationHelper
import com.google.gson.Gson
import com.umeng.message.UmengMessageService
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.InCallActivity
import com.bribeza.ui.activity.NewRechargeActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.ui.activity.PersonalRecordingListActivity
import com.bribeza.ui.activity.RecordingListActivity
import com.bribeza.ui.activity.SelectCountryActivity
import com.bribeza.utils.TagUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.utils.CountryUtils
import com.bribeza.widget.PhoneEditText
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Dialer, both call screens, the SIP engine and recordings (C1-C12, M3, F1-F4), against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {

    /**
     * CallTestSupport starts the server for each test, and stop ends it.
     */
    @Before
    fun start() {
        CallTestSupport.startServer()
    }

    @After
    fun stop() {
        CallTestSupport.stopServer()
    }

    /**
     * Waits until some activity is started, pops it and checks that the manifest resolves it to T,
     * so a wrong screen fails here rather than when it is built. reified lets T's class be read at
     * run time.
     */
    private inline fun <reified T> nextStarted(): Intent {
        assertTrue(idle { shadowOf(app).peekNextStartedActivity() != null })
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return intent
    }

    private fun openDialer(reply: ZipVO?): DialerActivity {
        DialerActivity.launch(app, reply)
        // Building the activity from the captured intent carries the launch extras, such as the
        // reply, into the screen.
        return Robolectric.buildActivity(DialerActivity::class.java, nextStarted<DialerActivity>()).setup().get()
    }

    /** Types nothing: the number comes prefilled (C1), the dial key queries the rates and opens the call screen. */
    private fun placeCall(dest: String): InCallActivity {
        val dialer = openDialer(ZipVO("", "1", dest))
        // The label turns to + and the tel code once the prefilled reply is applied, so the dial
        // key is pressed only after that.
        assertTrue(idle { dialer.findViewById<TextView>(R.id.countryCode).text.toString() == "+1" })
        dialer.findViewById<View>(R.id.dialerKey).performClick()
        val call = Robolectric.buildActivity(InCallActivity::class.java, nextStarted<InCallActivity>()).setup().get()
        // The first timer tick after the confirmed state enables the recorder.
        assertTrue(idle { call.findViewById<View>(R.id.recorder).isEnabled })
        return call
    }

    private fun recordACall(dest: String) {
        bindSipService()
        val call = placeCall(dest)
        call.findViewById<View>(R.id.recording).performClick()
        // Recording stores one record, and the wait makes sure it exists before hang-up.
        assertTrue(idle { app.recordDaoManager.loadAllRecords().size == 1 })
        call.findViewById<View>(R.id.end).performClick()
        // The screen finishes only after the call has ended asynchronously.
        assertTrue(idle { call.isFinishing })
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Rows are bound after layout, so the view holder is awaited before use.
        assertTrue(idle { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Long press on the row, "delete", confirm. */
    private fun deleteRow(list: RecyclerView, position: Int) {
        row(list, position).findViewById<View>(R.id.face).performLongClick()
        // Relies on delete being the menu's first entry. Each getLatestDialog call picks up the
        // dialog opened by the step just before it.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.container).getChildAt(0)
            .findViewById<View>(R.id.content).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
    }

    @Test
    fun c1_c2_dialerOpensWithTheNumberAndTheCallerId() {
        signUpWithNumber("dial@example.com", "4155550100")
        val dialer = openDialer(ZipVO("Ann", "44", "2079460000"))
        // The field formats the number with spaces, so they are removed before comparing.
        assertEquals("2079460000", dialer.findViewById<PhoneEditText>(R.id.editText).text.toString().replace(" ", ""))
        // The caller id shows the user's subscribed number with its tel code in brackets, not the
        // reply's number.
        assertEquals("(+1)4155550100", dialer.findViewById<TextView>(R.id.callId).text.toString())
    }

    @Test
    fun c3_aPastedPlusNumberPicksItsCountry() {
        signUpWithNumber("plus@example.com", "4155550101")
        val dialer = openDialer(null)
        // A paste picks its country from this list, so the list must be loaded first.
        assertTrue(idle { CountryUtils.getCountryList().isNotEmpty() })
        val field = { dialer.findViewById<PhoneEditText>(R.id.editText).text.toString().replace(" ", "") }
        val label = { dialer.findViewById<TextView>(R.id.countryCode).text.toString() }
        val state = { "${field()} ${label()} ${UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY}" }
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("n", "+44 20 7946 0000"))
        // Pasting through the context-menu action sends the text through the field's paste
        // handling, as a user's paste would.
        dialer.findViewById<PhoneEditText>(R.id.editText).onTextContextMenuItem(android.R.id.paste)
        // +44 is shared by several countries; the first of them in the list wins. The field shows
        // the number and the code label its country (each paste's answers land before the next paste).
        assertTrue(state(), idle { field() == "2079460000" && label() == "+44" &&
            UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY in setOf("GB", "IM", "JE", "GG") })
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("n", "+33 1 44 55 66 77"))
        dialer.findViewById<PhoneEditText>(R.id.editText).onTextContextMenuItem(android.R.id.paste)
        // The French paste leaves only the national digits in the field, the label +33 and FR as
        // the stored country. state joins the three so that a failure message shows them.
        assertTrue(state(), idle { state() == "144556677 +33 FR" })
        // The country list opens and survives the screen being recreated.
        dialer.findViewById<View>(R.id.countryCode).performClick()
        // recreate destroys and rebuilds the picker. More than 200 rows afterwards shows that the
        // list was rebuilt from saved state.
        val picker = Robolectric.buildActivity(SelectCountryActivity::class.java, nextStarted<SelectCountryActivity>()).setup().recreate()
        assertTrue(idle { (picker.get().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 200 })
    }

    @Test
    fun c4_c5_recentCallsListSearchBlockAndDelete() {
        signUpWithNumber("recent@example.com", "4155550102")
        app.domain.getTagList().blockingFirst()
        val recent = UserProfile()
        recent.title = app.userSessionManager.currentUser.callPin
        recent.address = "(+44) 2079460000"
        recent.region = "GB"
        recent.updatedAt = System.currentTimeMillis()
        recent.balance = 30_000L
        // A recent call of this user to a +44 number, stored directly with no call made.
        app.recentManager.saveCall(recent)
        val dialer = openDialer(null)
        val list = dialer.findViewById<RecyclerView>(R.id.contactList)
        // With no rows the adapter shows one placeholder row of another view type.
        fun rows() = if (list.adapter!!.getItemViewType(0) == 2) list.adapter!!.itemCount else 0
        assertTrue(idle { rows() == 1 })
        // Typing filters the list by the number part. Each digit starts its own search and their
        // answers may come back in any order, so no prefix of the typed digits matches the number.
        val input = dialer.findViewById<PhoneEditText>(R.id.editText)
        "888".forEach { input.insertDigit(it - '0') }
        assertTrue(idle { rows() == 0 })
        // Clears the field between the two searches.
        input.setTextReadOnly("")
        "207946".forEach { input.insertDigit(it - '0') }
        // These digits match the start of the stored national number, so the one call is listed
        // again.
        assertTrue(idle { rows() == 1 })
        // Block: an unnamed number becomes a contact tagged Blacklist on the server.
        dialer.saveRecentCall(app.recentManager.getAllRecent()[0])
        // The contact is looked for by name: the tel code and the national number run together,
        // with no + or brackets.
        val blacklist = app.cacheDaoManager.tagList.first { it.name == "Blacklist" }
        assertTrue(idle {
            app.domain.searchContacts("", blacklist._id, "").blockingFirst().list.any { c -> c.name == "442079460000" }
        })
        // Removing the one recent call empties the store.
        dialer.removeRecentCall(app.recentManager.getAllRecent()[0])
        assertTrue(idle { app.recentManager.getAllRecent().isEmpty() })
        // A call to a number dialled under a name, with no contact behind it, is blocked the same way.
        recent.phone = "Bob"
        recent.note = ""
        recent.address = "(+44) 2079460001"
        app.recentManager.saveCall(recent)
        dialer.saveRecentCall(app.recentManager.getAllRecent()[0])
        assertTrue(idle {
            app.domain.searchContacts("", blacklist._id, "").blockingFirst().list.any { c -> c.name == "442079460001" }
        })
    }

    @Test
    fun blockingBeforeTheTagsAreLoadedLeavesNoLoadingDialog() {
        signUpWithNumber("notags@example.com", "4155550110")
        val recent = UserProfile()
        recent.title = app.userSessionManager.currentUser.callPin
        recent.address = "(+44) 2079460000"
        recent.updatedAt = System.currentTimeMillis()
        app.recentManager.saveCall(recent)
        val dialer = openDialer(null)
        // No tag list was fetched in this test, so the Blacklist tag is absent when blocking
        // starts.
        assertNull(TagUtils.getBlacklistTag())
        dialer.saveRecentCall(app.recentManager.getAllRecent()[0])
        idle { false }
        // Blocking without the tag must not leave the loading dialog's fragment behind.
        assertNull(dialer.fragmentManager.findFragmentByTag(LoadingProgressDialog.tag))
    }

    @Test
    fun c6_ownerSeesTheBalanceAndTapsThroughToTopUp() {
        signUpWithNumber("balance@example.com", "4155550103")
        val dialer = openDialer(null)
        val balance = dialer.findViewById<TextView>(R.id.balance)
        // The balance loads asynchronously. For the owner it becomes visible text containing a
        // dollar sign.
        assertTrue(idle { balance.visibility == View.VISIBLE && balance.text.contains("$") })
        balance.performClick()
        nextStarted<NewRechargeActivity>()
    }

    @Test
    fun m3_c7_c8_outboundCallConnectsAndHangUpEndsIt() {
        signUpWithNumber("call@example.com", "4155550104")
        bindSipService()
        val call = placeCall("4155550999")
        val audio = app.getSystemService(android.media.AudioManager::class.java)
        call.findViewById<View>(R.id.speaker).performClick()
        call.findViewById<View>(R.id.mute).performClick()
        // Speaker and mute act on the system audio manager and are read back from its state.
        assertTrue(audio.isSpeakerphoneOn && audio.isMicrophoneMute)
        call.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { call.isFinishing })
        val recents = app.recentManager.getAllRecent()
        assertEquals(1, recents.size)
        // Ending the call saves one recent entry whose address is the tel code in brackets, a
        // space and the national number.
        assertEquals("(+1) 4155550999", recents[0].address)
    }

    @Test
    fun c9_f1_theRecordingIsStoredAndListedByNumber() {
        signUpWithNumber("record@example.com", "4155550105")
        recordACall("4155550998")
        val record = app.recordDaoManager.loadAllRecords()[0]
        // The record's token is the path of the recording file, which must exist on disk.
        assertTrue(File(record.token).exists())
        // The list screen gets an intent with an empty but non-null extras bundle.
        val screen = Robolectric.buildActivity(RecordingListActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The first row's name contains the number that was dialled. Tapping its face opens that
        // number's recordings.
        assertTrue(row(list, 0).findViewById<TextView>(R.id.name).text.contains("4155550998"))
        row(list, 0).findViewById<View>(R.id.face).performClick()
        nextStarted<PersonalRecordingListActivity>()
    }

    @Test
    fun f2_f3_f4_playShareAndDeleteARecording() {
        signUpWithNumber("share@example.com", "4155550110")
        // The number is a saved contact's, so the screen also loads the contact.
        app.domain.updateContactInfo("", "Zoe", "", "", Gson().toJson(listOf(NumberVO(label = "Mobile", number = "14155550997", telCode = "1"))),
            mutableListOf(), mutableListOf(), "", "").blockingFirst()
        recordACall("4155550997")
        val record = app.recordDaoManager.loadAllRecords()[0]
        val players = ArrayList<MediaPlayer>()
        // Every media source reports 3000 ms of length and no preparation delay. Each player
        // created is kept so the test can count them.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        val listScreen = Robolectric.buildActivity(RecordingListActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        row(listScreen.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.face).performClick()
        val screen = Robolectric.buildActivity(PersonalRecordingListActivity::class.java,
            nextStarted<PersonalRecordingListActivity>()).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val item = row(list, 0)

        // F2: the selected recording is prepared once (a second preparation races the first for
        // the player the Play key starts); one press plays it.
        val play = screen.findViewById<View>(R.id.play)
        assertTrue(idle { play.isEnabled && players.isNotEmpty() && shadowOf(players.last()).state == ShadowMediaPlayer.State.PREPARED })
        // Runs pending work, so a second player, if one were made, would be counted by the next
        // check.
        settle()
        assertEquals(1, players.size)
        play.performClick()
        assertTrue(players.single().isPlaying)

        // F4: share sends the WAV file.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("audio/x-wav"),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "share.target"; name = "Share" }
            })
        item.findViewById<View>(R.id.share).performClick()
        // Share goes through a chooser. The WAV send inside it must carry a stream URI.
        val chooser = shadowOf(app).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/x-wav", share.type)
        assertNotNull(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))

        // F3: long press, "delete", confirm: the row and the file go.
        deleteRow(list, 0)
        assertTrue(idle { app.recordDaoManager.loadAllRecords().isEmpty() })
        assertFalse(File(record.token).exists())
        // The adapter drops the deleted row as well.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun f3_deletingARowAboveTheSelectionDeletesTheRowTapped() {
        signUpWithNumber("rows@example.com", "4155550111")
        recordACall("4155550996")
        val r = app.recordDaoManager.loadAllRecords()[0]
        // Two older recordings of the same number, listed below the first.
        for (day in listOf("02", "01")) app.recordDaoManager.insertRecord(r.token + day, r.scheme, r.port, r.username, r.host,
            r.enabled, "2020-01-$day 10:00:00", r.secret, r.nickname, r.label, r.userAgent, r.lastError)
        val listScreen = Robolectric.buildActivity(RecordingListActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        row(listScreen.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.face).performClick()
        val screen = Robolectric.buildActivity(PersonalRecordingListActivity::class.java,
            nextStarted<PersonalRecordingListActivity>()).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The last row is selected; the first row goes, then the row that moved up into its place.
        assertTrue(idle { list.adapter?.itemCount == 3 })
        // Scrolling binds row 2 before it is tapped, then brings row 0 back for the deletes.
        list.scrollToPosition(2)
        row(list, 2).findViewById<View>(R.id.face).performClick()
        list.scrollToPosition(0)
        deleteRow(list, 0)
        assertTrue(idle { app.recordDaoManager.loadAllRecords().size == 2 })
        deleteRow(list, 0)
        assertTrue(idle { app.recordDaoManager.loadAllRecords().size == 1 })
        // The newest row and then the suffix-02 row that moved up were deleted, leaving the
        // suffix-01 recording. So each delete followed the tapped position, not the selection on
        // the last row.
        assertEquals(r.token + "01", app.recordDaoManager.loadAllRecords().single().token)
    }

    @Test
    fun c10_c8_answeredServerCallConnectsAndEnds() {
        signUpWithNumber("answer@example.com", "4155550106")
        bindSipService()
        // The extras of an incoming call offer, under the keys the answer screen reads.
        val bundle = Bundle().apply {
            putString("-CALL_ID-", "call-1")
            putString("-DEST_NUM-", "4155550106")
            putString("-DEST_TEL_NUM-", "1")
            putString("-CALL_NUM-", "2079460000")
            putString("-CALL_TEL_CODE-", "44")
            putString("-COUNTRY_CODE-", "GB")
            putString("-DEST_COUNTRY_CODE-", "US")
        }
        OutCallActivity.startOutCall(bundle)
        val screen = Robolectric.buildActivity(OutCallActivity::class.java, nextStarted<OutCallActivity>()).setup().get()
        screen.findViewById<View>(R.id.start).performClick()
        // The in-call menu becomes visible once the answered call connects.
        assertTrue(idle { screen.findViewById<View>(R.id.menuPan).visibility == View.VISIBLE })
        // On connect the server is told the call was taken.
        assertTrue(idle { app.domain.getCallList("", "").blockingFirst().list.size == 1 })
        screen.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { screen.isFinishing })
        // Ending an answered call also saves one recent entry.
        assertEquals(1, app.recentManager.getAllRecent().size)
    }

    @Test
    fun c11_callerCancelClosesTheAnswerScreen() {
        signUpWithNumber("cancel@example.com", "4155550107")
        val bundle = Bundle().apply {
            putString("-CALL_ID-", "call-2")
            putString("-DEST_NUM-", "4155550107")
            putString("-DEST_TEL_NUM-", "1")
            putString("-CALL_NUM-", "2079460001")
            putString("-CALL_TEL_CODE-", "44")
        }
        OutCallActivity.startOutCall(bundle)
        val screen = Robolectric.buildActivity(OutCallActivity::class.java, nextStarted<OutCallActivity>()).setup().get()
        // The caller hangs up: the server pushes a "cancel" for the call.
        val cancel = mapOf("type" to "callVirtualPhone", "action" to "cancel", "messageId" to "x2",
            "teamId" to app.userSessionManager.currentUser.teamId, "time" to FormatUtils.currentUtcTime(), "callId" to "call-2",
            "callerNumber" to "2079460001", "callerName" to "", "callerTelCode" to "44", "callerCountryCode" to "GB",
            "tagColor" to "", "tagName" to "", "contactId" to "")
        // The cancel push names the same call id as the open screen, and that is what closes it.
        assertTrue(UmengMessageService.deliver(app, Gson().toJson(mapOf("display_type" to "custom", "msg_id" to "x2", "body" to mapOf("custom" to cancel)))))
        assertTrue(idle { screen.isFinishing })
    }

    @Test
    fun c12_tappingAMissedCallNotificationOpensTheDialerOnTheCaller() {
        signUpWithNumber("missed@example.com", "4155550108")
        // Posts the notice through the helper directly. Its tap must start the dialer with the
        // caller's number in the field.
        NotificationHelper.showMissedCall("Ann", "2079460000", "44")
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(idle { notices.allNotifications.isNotEmpty() })
        notices.allNotifications[0].contentIntent.send()
        val dialer = Robolectric.buildActivity(DialerActivity::class.java, nextStarted<DialerActivity>()).setup().get()
        assertEquals("2079460000", dialer.findViewById<PhoneEditText>(R.id.editText).text.toString().replace(" ", ""))
    }

    @Test
    fun rule_anEmptyNumberIsNotDialled() {
        signUpWithNumber("empty@example.com", "4155550109")
        bindSipService()
        val dialer = openDialer(null)
        dialer.findViewById<View>(R.id.dialerKey).performClick()
        // Runs all pending work, after which no activity may have been started.
        idle { false }
        assertNull(shadowOf(app).nextStartedActivity)
        // The call helper itself answers false when the destination argument is empty.
        assertFalse(CallHelper().callNumber("1", "", "14155550109", 114, dialer).blockingFirst())
    }
}
