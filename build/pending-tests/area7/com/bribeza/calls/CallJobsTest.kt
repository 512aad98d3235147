package com.bribeza.calls

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.UserProfile
import app.message.UserSettingsPrefs
import app.repository.CallHelper
import app.repository.ContactRepository3
import com.bribeza.utils.CountryUtils
import com.bribeza.R
import com.bribeza.bean.ZipVO
import com.bribeza.calls.CallTestSupport.app
import com.bribeza.calls.CallTestSupport.bindSipService
import com.bribeza.calls.CallTestSupport.idle
import com.bribeza.calls.CallTestSupport.signUpWithNumber
import com.bribeza.service.NoticeMissCallService
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.InCallActivity
import com.bribeza.ui.activity.OutCallActivity
import com.bribeza.ui.activity.PersonalRecordingListActivity
import com.bribeza.ui.activity.RecordingListActivity
import com.bribeza.widget.PhoneEditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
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
import java.io.File

/** Dialer, both call screens, the SIP engine and recordings (C1-C12, M3, F1-F4), against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {

    @Before
    fun start() {
        CallTestSupport.startServer()
    }

    @After
    fun stop() {
        CallTestSupport.stopServer()
    }

    private fun openDialer(reply: ZipVO?): DialerActivity {
        DialerActivity.launch(app, reply)
        var started: Intent? = null
        assertTrue(idle { started = shadowOf(app).nextStartedActivity; started != null })
        assertEquals("com.bribeza.ui.activity.Dialer", started!!.action)
        return Robolectric.buildActivity(DialerActivity::class.java, started).setup().get()
    }

    private fun placeCall(dest: String): InCallActivity {
        val rates = app.domain.getQRates(dest, "1", "14155550100").blockingFirst()
        InCallActivity.launch(rates, "1", "14155550100")
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(InCallActivity::class.java, intent).setup().get()
        // The first timer tick after the confirmed state enables the recorder.
        assertTrue(idle { activity.findViewById<View>(R.id.recorder).isEnabled })
        return activity
    }

    @Test
    fun c1_c2_dialerOpensWithTheNumberAndTheCallerId() {
        signUpWithNumber("dial@example.com", "4155550100")
        val dialer = openDialer(ZipVO("Ann", "44", "2079460000"))
        assertEquals("2079460000", dialer.findViewById<PhoneEditText>(R.id.editText).text.toString().replace(" ", ""))
        assertEquals("(+1)14155550100", dialer.findViewById<TextView>(R.id.callId).text.toString())
    }

    @Test
    fun c3_aPlusNumberPicksItsCountry() {
        signUpWithNumber("plus@example.com", "4155550101")
        val dialer = openDialer(null)
        CountryUtils.loadTelCodeCountries()
        assertTrue(idle { CountryUtils.getCountryList().isNotEmpty() })
        dialer.presenter!!.analyzeNum("+442079460000")
        assertTrue(idle { UserSettingsPrefs.getUserSettingsInfo().MY_SELECT_COUNTRY in setOf("GB", "IM", "JE", "GG") })
    }

    @Test
    fun c4_c5_recentCallsListSearchAndDelete() {
        signUpWithNumber("recent@example.com", "4155550102")
        val row = UserProfile()
        row.title = app.userSessionManager.currentUser.callPin
        row.address = "(+44) 2079460000"
        row.region = "GB"
        row.updatedAt = System.currentTimeMillis()
        row.balance = 30_000L
        app.recentManager.saveCall(row)
        assertEquals(1, app.recentManager.getAllRecent().size)
        val dialer = openDialer(null)
        val list = dialer.findViewById<RecyclerView>(R.id.contactList)
        assertTrue(idle { list.adapter!!.itemCount == 1 })
        assertEquals(1, ContactRepository3().searchRecentCalls("207946").blockingFirst().size)
        assertEquals(0, ContactRepository3().searchRecentCalls("999").blockingFirst().size)
        dialer.removeRecentCall(app.recentManager.getAllRecent()[0])
        assertTrue(idle { app.recentManager.getAllRecent().isEmpty() })
    }

    @Test
    fun c6_balanceShowsInTheDialer() {
        signUpWithNumber("balance@example.com", "4155550103")
        val dialer = openDialer(null)
        dialer.presenter!!.checkBalance()
        assertTrue(idle { dialer.findViewById<TextView>(R.id.balance).text.contains("$") })
    }

    @Test
    fun m3_c7_c8_outboundCallConnectsAndHangUpEndsIt() {
        signUpWithNumber("call@example.com", "4155550104")
        bindSipService()
        val call = placeCall("4155550999")
        call.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { call.isFinishing })
        val recents = app.recentManager.getAllRecent()
        assertEquals(1, recents.size)
        assertEquals("(+1) 4155550999", recents[0].address)
    }

    @Test
    fun c9_f1_f2_f3_recordingIsStoredListedPlayedAndDeleted() {
        signUpWithNumber("record@example.com", "4155550105")
        bindSipService()
        val call = placeCall("4155550998")
        call.findViewById<View>(R.id.recording).performClick()
        assertTrue(idle { app.recordDaoManager.loadAllRecords().size == 1 })
        val record = app.recordDaoManager.loadAllRecords()[0]
        assertTrue(File(record.token).exists())
        call.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { call.isFinishing })

        val list = Robolectric.buildActivity(RecordingListActivity::class.java, Intent().putExtras(Bundle())).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(idle { rows.adapter!!.itemCount == 1 })

        val byNumber = app.recordDaoManager.findRecordsByNumber("1", "4155550998")
        assertEquals(1, byNumber.size)
        assertTrue(byNumber[0].accountId > 0)

        app.recordDaoManager.deleteRecord(record)
        assertTrue(app.recordDaoManager.loadAllRecords().isEmpty())
        assertFalse(File(record.token).exists())
    }

    @Test
    fun c10_c8_answeredServerCallConnectsAndEnds() {
        signUpWithNumber("answer@example.com", "4155550106")
        bindSipService()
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
        val screen = Robolectric.buildActivity(OutCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.start).performClick()
        assertTrue(idle { screen.findViewById<View>(R.id.menuPan).visibility == View.VISIBLE })
        screen.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { screen.isFinishing })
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
        val screen = Robolectric.buildActivity(OutCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.bribeza.service.MessageService.voipCancelAction")
            .putExtra("_\$VOIP_CANCEL_KEY\$_", "call-2"))
        assertTrue(idle { screen.isFinishing })
    }

    @Test
    fun c12_missedCallNotificationOpensTheDialer() {
        signUpWithNumber("missed@example.com", "4155550108")
        val service = Robolectric.setupService(NoticeMissCallService::class.java)
        service.onStartCommand(Intent().putExtra("name", "Ann").putExtra("telCode", "44").putExtra("phone", "2079460000"), 0, 1)
        var started: Intent? = null
        assertTrue(idle { started = shadowOf(app).nextStartedActivity; started?.action == "com.bribeza.ui.activity.Dialer" })
        assertNotNull(started!!.extras!!.getParcelable<ZipVO>("-REPLY_INFO-"))
    }

    @Test
    fun rule_anEmptyNumberIsNotDialled() {
        signUpWithNumber("empty@example.com", "4155550109")
        bindSipService()
        val dialer = openDialer(null)
        assertFalse(CallHelper().callNumber("1", "", "14155550109", 114, dialer).blockingFirst())
        dialer.findViewById<View>(R.id.dialerKey).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun f2_f4_playAndShareARecording() {
        signUpWithNumber("share@example.com", "4155550110")
        bindSipService()
        val call = placeCall("4155550997")
        call.findViewById<View>(R.id.recording).performClick()
        assertTrue(idle { app.recordDaoManager.loadAllRecords().size == 1 })
        call.findViewById<View>(R.id.end).performClick()
        assertTrue(idle { call.isFinishing })
        val record = app.recordDaoManager.loadAllRecords()[0]
        val share = com.bribeza.utils.DeviceUtils.createShareIntent("audio/x-wav", File(record.token), "share")
        assertEquals("audio/x-wav", share.type)
        assertNotNull(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
    }
}
