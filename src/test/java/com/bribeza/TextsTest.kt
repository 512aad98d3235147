/*
 * Checks the texts the app shows, under Robolectric with the ApiServer running. It covers
 * formatted strings bound into a record row, the settings menu and an incoming-call notification,
 * and the other format strings filled with the argument shapes their callers pass. It also checks
 * that countries have names and that no string in strings.xml just echoes its own resource name.
 * WebActivity serves only as a host context for views and system services.
 */
package com.bribeza

import adapter.SettingsMenuAdapter
import android.app.Notification
import android.app.NotificationManager
import android.widget.FrameLayout
import android.widget.TextView
import com.bribeza.bean.FreeTrialInfo
import com.bribeza.bean.RecordInfoVO
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.WebActivity
import com.bribeza.ui.viewHolder.RecordInfoHolder
import com.bribeza.utils.CountryUtils
import com.bribeza.utils.NotificationHelper
import com.bribeza.utils.ResourceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The texts of strings.xml: formatted ones show their values, countries have names, no label echoes its resource name. */
@RunWith(RobolectricTestRunner::class)
class TextsTest {
    @Before
    fun start() { TestServer.start() }

    @After
    fun stop() { TestServer.stop() }

    private fun str(id: Int) = ResourceUtils.loadString(id)

    @Test
    fun formattedTextsShowTheirValuesCountriesHaveNamesAndNoLabelEchoesItsName() {
        val host = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val record = RecordInfoHolder.create(host)
        record.bind(RecordInfoVO(count = 7, name = "Ann"))
        assertEquals("7 recordings", record.itemView.findViewById<TextView>(R.id.count).text.toString())

        val menu = SettingsMenuAdapter(host, object : SettingsMenuAdapter.MenuActionListener {
            override fun onFirstAction() {}
            override fun onSecondAction() {}
            override fun onThirdAction() {}
        })
        // Both values are set before row 0 is created and bound, so the bound notice shows the
        // five days.
        menu.updateFreeTrial(FreeTrialInfo(freeTrial = 1, days = 5, status = 1))
        menu.updateAccountType("Owner")
        // A bare FrameLayout is enough as the parent for inflating the row.
        val row = menu.onCreateViewHolder(FrameLayout(host), menu.getItemViewType(0))
        menu.onBindViewHolder(row, 0)
        assertEquals("Free trial: 5 days left", row.itemView.findViewById<TextView>(R.id.notice).text.toString())

        NotificationHelper.showIncomingCall("44", "2079460000", "Ann", "1", "4155550123")
        val call = shadowOf(host.getSystemService(NotificationManager::class.java)).getNotification(6743)
        // Only the last two arguments appear in this text.
        assertEquals("Incoming call to (+1) 4155550123", call.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The other String.format calls, with the arguments their code passes: each value shows.
        val formatted: Map<Int, Array<out Any>> = mapOf(
            R.string.got_a_new_call_longClick_to_reject_call to arrayOf("1", "4155550123"),
            R.string.zho_over_global_title to arrayOf("1", "4155550123"),
            R.string.enterCredentials to arrayOf(str(R.string.name)),
            R.string.Empty_Promt to arrayOf(str(R.string.Team_Name)),
            R.string.chat_number_unavailable_msg to arrayOf("44"),
            R.string.delete_tips to arrayOf(3),
            R.string.permission_pending_title to arrayOf("Microphone"),
            R.string.permission_pending_description to arrayOf("Microphone"))
        for ((id, args) in formatted) {
            // The arguments are spread into the vararg. A value the format string drops fails the
            // check, and a missing argument throws from String.format.
            val text = String.format(str(id), *args)
            assertTrue(text, args.all { text.contains(it.toString()) })
        }

        CountryUtils.loadNameSortedCountries()
        // The country load finishes asynchronously, so the test waits until DE can be found.
        assertTrue(TestServer.idleUntil { CountryUtils.findCountryByShortName("DE").shortName == "DE" })
        assertEquals("Germany", CountryUtils.findCountryByShortName("DE").name)

        // A string reads as its resource name when its value is the name in words, like "Btn ok" or "Tip7".
        // A one-word name ("cancel") is its own label; so are these, whose words are the label.
        val ownLabels = ("Team_Name add_tag allSelected all_delivered app_guide email_address got_it import_contacts " +
            "invitation_sent my_account not_now pay_now phone_number phone_numbers privacy_policy rechargeNow " +
            "recording_list select_all send_email set_password speed_dial stateOrProvince team_members team_settings " +
            "top_up unknown_error").split(" ")
        // Reads the names from the source file, relative to the working directory, and then
        // resolves each one through the generated R.string by reflection.
        val ours = Regex("<string name=\"(\\w+)\"").findAll(java.io.File("src/main/res/values/strings.xml").readText())
        val echoes = ours.map { it.groupValues[1] }.toList().filter { name ->
            val words = name.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2").split('_').filter { it.isNotEmpty() }
            val value = TextrApplication.app.getString(R.string::class.java.getField(name).getInt(null))
            // A name is reported only when its value equals its words, it is not listed as its own
            // label, and it is not a single all-letter word.
            value.equals(words.joinToString(" "), ignoreCase = true) && name !in ownLabels &&
                !(words.size == 1 && words[0].all { it.isLetter() })
        }
        // Comparing against an empty list makes a failure print every echoing name.
        assertEquals(emptyList<String>(), echoes)
    }
}
