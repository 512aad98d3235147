/*
 * Drives the SMS list, chat room, compose, notification and photo screens under Robolectric
 * against a local test server, and checks both what the screens show and what the server and local
 * message store hold afterwards. Each test signs up a number through SmsTestSupport and seeds
 * messages either on the server (receiveSms, receiveMms, push) or straight into the local DAO. It
 * then builds the screen and polls with waitFor until asynchronous loads land. Helpers lay lists
 * out at a fixed size so their rows exist, read the server's dialogs for the current month, and
 * read the room's local rows. Photo tests generate seeded noise images so that file sizes cross
 * the 300 KB recompression threshold.
 */
package com.bribeza.sms

import android.app.ActivityManager
import android.app.Notification
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.MessageInfoVO
import com.bribeza.sms.SmsTestSupport.HostActivity
import com.bribeza.sms.SmsTestSupport.OTHER
import com.bribeza.sms.SmsTestSupport.OWN
import com.bribeza.sms.SmsTestSupport.app
import com.bribeza.sms.SmsTestSupport.chatArgs
import com.bribeza.sms.SmsTestSupport.roomId
import com.bribeza.sms.SmsTestSupport.signUpWithNumber
import com.bribeza.sms.SmsTestSupport.waitFor
import com.bribeza.ui.activity.ChatRoomActivity
import com.bribeza.ui.activity.SendMessageActivity
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.utils.NotificationHelper
import android.app.NotificationManager
import com.bribeza.ui.fragment.SmsListFragment
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.ui.activity.SelectPhotoActivity
import android.provider.MediaStore
import java.time.Duration
import android.text.Spanned
import android.text.style.ClickableSpan
import com.bribeza.bean.DialogVO
import com.bribeza.ui.activity.BillingActivity
import com.bribeza.ui.activity.DialerActivity
import com.bribeza.ui.activity.SelectRecipientsActivity
import com.bribeza.ui.activity.NewRechargeActivity
import java.util.TimeZone
import android.content.ClipboardManager
import app.account.UserProfile
import android.content.Intent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import android.media.MediaPlayer
import android.widget.LinearLayout
import server.ApiServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** SMS and chat (D1-D14) and photos (L1-L3) from their screens, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class SmsJobsTest {

    /**
     * Runs before every test. The bus is replaced before the server starts, so each test begins
     * with only its own subscribers.
     */
    @Before
    fun startServer() {
        // Fragments and screens of earlier tests stay registered on the default EventBus and would
        // reload their lists into this test's store.
        com.bribeza.contacts.ContactTestSupport.freshEventBus()
        TestServer.start()
    }

    @After
    fun stopServer() {
        // Runs after every test, pass or fail, so each start in startServer is matched by one
        // stop.
        TestServer.stop()
    }

    /**
     * Current year and month in yyyy-MM form, passed as the period argument of getDialogList.
     */
    private fun ym() = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())

    /**
     * Texts the server holds for the OWN to OTHER conversation in the current month. blockingFirst
     * waits for the domain call's first emission, so callers inside waitFor get a fresh server
     * read on each poll.
     */
    private fun serverTexts(): List<String> =
        app.domain.getDialogList(OWN, OTHER, ym(), "").blockingFirst().list.map { it.text }

    /**
     * The room's local rows as getMessagePage returns them for -1 and true. The tests treat the
     * first row as the newest, for example when they check localRows()[0].status.
     */
    private fun localRows() = app.messageDaoManager.getMessagePage(roomId(), -1, true)

    /**
     * Measures and lays out at an exact 1080x1920 so the RecyclerView binds and attaches child
     * views. Without a layout pass, getChildAt returns null even when the adapter has items.
     */
    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /** The brief of the first row once laid out, or null while the list shows no conversation. */
    private fun firstBrief(list: RecyclerView): String? {
        // Lays out on every call because waitFor polls this, and rows added since the last pass
        // attach only after a new layout.
        layout(list)
        // Any missing step gives null: no child yet, or a row without a brief view. waitFor then
        // keeps polling instead of failing.
        return list.getChildAt(0)?.findViewById<TextView>(R.id.brief)?.text?.toString()
    }

    /** A message of the room as the server's dialog list stores it locally. */
    private fun saveDialog(direction: String, text: String, highlightText: String, highlightTarget: String, media: String = "") {
        // The creation time is now, written in UTC with a literal Z, so the stored value does not
        // depend on the machine's time zone.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Every saved dialog has smsId m1, status 18 and type sms. Each number is passed both
        // whole and without its first character, with telCode 1. direction decides the side: "out"
        // is drawn in myself views and "in" in friend views, as d9 and d10 read them.
        app.messageDaoManager.saveDialog(DialogVO(createTime = utc.format(Date()), direction = direction, smsId = "m1", status = 18,
            text = text, highlightText = highlightText, highlightTarget = highlightTarget, type = "sms", media = media),
            "1", OWN.substring(1), OWN, "1", OTHER.substring(1), OTHER, false)
    }

    /** A received photo shown in the room: its bubble's caption (item_chat_image) has the input's id. */
    private fun showPhotoInTheRoom(room: ChatRoomActivity) {
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // A received photo makes exactly one row, and the room fills it asynchronously.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        layout(list)
        // The row's friendImageList must hold one child, which confirms the media rendered as a
        // photo and not as text.
        assertEquals(1, list.getChildAt(0).findViewById<ViewGroup>(R.id.friendImageList).childCount)
    }

    /**
     * Built from the running ApiServer's base URL, so it is valid only between startServer and
     * stopServer.
     */
    private fun photoUrl() = ApiServer.current().baseUrl() + "media/none/photo.png"

    private fun image(name: String, size: Int, format: String): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // Noise, so that a large image stays large once encoded.
        val image = java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // Seed 1 makes the noise, and so the encoded size, the same on every run. An 800-pixel
        // square is 640000 random pixels, which compress poorly and keep the file above 300 KB.
        val random = java.util.Random(1)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, random.nextInt())
        // format names the ImageIO writer, jpg or png as the callers pass it.
        javax.imageio.ImageIO.write(image, format, file)
        return file
    }

    /** Picks [file] in the room's photo picker and waits until it is sent. */
    private fun sendPhoto(room: ChatRoomActivity, file: File, mimeType: String) {
        // Tapping selectPhoto launches the picker for a result. Robolectric records the launch
        // instead of running it, and the next line takes that record.
        room.findViewById<View>(R.id.selectPhoto).performClick()
        val picker = shadowOf(room).nextStartedActivityForResult
        // Confirms the recorded start is the photo picker, so the faked result below answers the
        // right request.
        assertEquals(SelectPhotoActivity::class.java.name, picker.intent.component!!.className)
        // The picked photo as the picker returns it: the real file path, its byte length as a
        // string, and the caller's MIME type. The builder's first argument is 7.
        val vo = ImageMediaVO.Companion.Builder("7", file.path).setSize(file.length().toString()).setMimeType(mimeType).build()
        // Delivers result code 263 with the photos list extra, the same code and key that l1
        // checks the real picker returns.
        shadowOf(room).receiveResult(picker.intent, 263, Intent().putParcelableArrayListExtra("photos", arrayListOf(vo)))
        // The photos go out on frame callbacks, 100 ms apart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // With one photo sent, the first local row is that photo, and the helper returns only once
        // it reaches status 18.
        assertTrue(waitFor { localRows().firstOrNull()?.status == 18 })
    }

    /** The newest bubble's photo once its picture has loaded (the loading mask hides), else null. */
    private fun shownPhoto(room: ChatRoomActivity): View? {
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        layout(list)
        // The first child is the newest bubble, the photo just sent by sendPhoto.
        val photo = list.getChildAt(0)?.findViewById<ViewGroup>(R.id.myselfImageList)?.getChildAt(0)
        // Null while the loading mask is still visible, so callers keep polling until the picture
        // has loaded.
        return photo?.takeIf { it.findViewById<View>(R.id.mask).visibility == View.GONE }
    }

    private fun listTab(): Pair<HostActivity, SmsListFragment> {
        // A bare host activity gives the fragment a content container and a fragment manager.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = SmsListFragment()
        // As the main pager adds its pages: hidden first, then shown once (a single list load).
        @Suppress("DEPRECATION")
        fragment.userVisibleHint = false
        // commitNow attaches synchronously, so requireView works as soon as listTab returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        @Suppress("DEPRECATION")
        fragment.userVisibleHint = true
        // The host is returned as well so tests can read the activity starts that the list's rows
        // trigger.
        return Pair(host, fragment)
    }

    private fun chatRoom(): ChatRoomActivity {
        // chatArgs supplies the extras for the OWN to OTHER room. setup runs create, start and
        // resume, so the room starts loading at once.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity::class.java).putExtras(chatArgs())
        return Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup().get()
    }

    @Test
    fun d1_receivedMessageShowsInTheConversationList() {
        signUpWithNumber("list@example.com")
        // The message exists only on the server until the list tab loads it.
        ApiServer.receiveSms(OTHER, OWN, "Hello from outside")
        val (host, fragment) = listTab()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.smsList)

        // The wait also requires local rows, because the list stores the conversation locally as
        // it loads.
        assertTrue(waitFor { firstBrief(list) == "Hello from outside" && localRows().isNotEmpty() })
        // One sender gives exactly one conversation row.
        assertEquals(1, list.adapter!!.itemCount)
        // A row opens its chat room.
        list.getChildAt(0).findViewById<View>(R.id.face).performClick()
        // The room is started through an implicit action rather than a component, so the action
        // string is what gets checked.
        assertEquals("com.bribeza.ui.activity.ChatRoom", shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun d2_searchFiltersTheConversations() {
        signUpWithNumber("search@example.com")
        ApiServer.receiveSms(OTHER, OWN, "Apples")
        ApiServer.receiveSms("13105550123", OWN, "Pears")
        val (_, fragment) = listTab()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.smsList)
        // Two senders give two rows before any filter.
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })

        fragment.requireView().findViewById<EditText>(R.id.searchSms).setText("Pears")
        // Filtering is asynchronous. One row must remain, and its brief must be the matching text.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 && firstBrief(list) == "Pears" })
    }

    @Test
    fun d3_missedCallsAreCountedOnTheTab() {
        signUpWithNumber("missed@example.com")
        // The call row takes callPin and teamId from the signed-up user, with OTHER as the number
        // and the current time.
        val user = app.userSessionManager.currentUser
        // A recent-call row (RecentVODao's columns): incoming, never connected.
        app.recentManager.saveCall(UserProfile(null, user.callPin, user.teamId, "", "US", OTHER, false, 0L,
            System.currentTimeMillis(), "", 0, "", "", ""))
        // The list tab is built after the call is saved, so its first load already sees it.
        val (_, fragment) = listTab()
        val count = fragment.requireView().findViewById<TextView>(R.id.missCallCount)
        // The counter is awaited until visible; its text then only needs to contain 1.
        assertTrue(waitFor { count.visibility == View.VISIBLE })
        assertTrue(count.text.contains("1"))
    }

    @Test
    fun d4_d5_openTheRoomAndSendAText() {
        signUpWithNumber("chat@example.com")
        // An incoming photo gives the room one known row before any text is sent.
        saveDialog("in", "", "", "", photoUrl())
        val room = chatRoom()
        showPhotoInTheRoom(room)
        room.findViewById<EditText>(R.id.text).setText("Hi there")
        room.findViewById<View>(R.id.sendMessage).performClick()

        // Checks both sides: the server holds the text, and a local row with that text has reached
        // status 18.
        assertTrue(waitFor { serverTexts().contains("Hi there") && localRows().any { it.content == "Hi there" && it.status == 18 } })
        // A successful send clears the input.
        assertEquals("", room.findViewById<EditText>(R.id.text).text.toString())
    }

    @Test
    fun d5_anEmptyMessageIsNotSent() {
        signUpWithNumber("empty@example.com")
        val room = chatRoom()
        // Blank input; sending must do nothing.
        room.findViewById<EditText>(R.id.text).setText("")
        room.findViewById<View>(R.id.sendMessage).performClick()
        // When nothing is sent there is no event to wait for. The main looper is therefore drained
        // 20 times with 20 ms pauses, about 400 ms, so a send started in the background would have
        // time to show.
        repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20) }

        // Neither a local row nor a server message may exist.
        assertTrue(localRows().isEmpty())
        assertTrue(serverTexts().isEmpty())
    }

    @Test
    fun d5_theLimitLeadsToTheVerificationDialogAndTheBlockedMessageIsResent() {
        // trial = true signs up the kind of number that has a daily limit.
        signUpWithNumber("limit@example.com", trial = true)
        // The trial number's daily limit, reached through the app's own send call.
        repeat(10) { app.domain.sendSms(OWN, OTHER, "bulk $it", "sms", "").blockingFirst() }
        val room = chatRoom()
        room.findViewById<EditText>(R.id.text).setText("Over the limit")
        room.findViewById<View>(R.id.sendMessage).performClick()

        // AlertDialogBuilder puts the positive ("verify") action on its button_cancel view.
        val confirm = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.button_cancel) }
        // Both must hold: the shown dialog has its confirm button, and some local row has status
        // 16.
        assertTrue(waitFor { confirm() != null && localRows().any { it.status == 16 } })
        confirm()!!.performClick()

        assertTrue(waitFor { serverTexts().contains("Over the limit") })
        // After the resend there is still exactly one row with the text, not a second copy, and
        // the newest row is at status 18.
        assertTrue(waitFor { localRows().count { it.content == "Over the limit" } == 1 && localRows()[0].status == 18 })
    }

    @Test
    fun d6_aPickedPhotoIsSentAsMmsAndShowsItsPicture() {
        signUpWithNumber("photo@example.com")
        val room = chatRoom()
        // A camera JPEG over 300 KB goes out as a recompressed copy, which the bubble then shows.
        val file = image("photo.jpg", 800, "jpg")
        // Guards the premise: below 300 KB the recompression path would not run.
        assertTrue(file.length() > 300 * 1024)
        sendPhoto(room, file, "image/jpeg")

        // The server's list for this month, read once; its first entry is taken to be the photo
        // just sent.
        val sent = app.domain.getDialogList(OWN, OTHER, ym(), "").blockingFirst().list
        assertEquals("mms", sent[0].type)
        // The media field points at the server's /media/ path, so the upload reached the server.
        assertTrue(sent[0].media.contains("/media/"))
        // The bubble's picture loads asynchronously, so the test polls until the mask hides.
        assertTrue(waitFor { shownPhoto(room) != null })
    }

    @Test
    fun d7_createATemplateAndInsertIt() {
        signUpWithNumber("template@example.com")
        saveDialog("in", "", "", "", photoUrl())
        val room = chatRoom()
        showPhotoInTheRoom(room)
        // The application's shadow tracks popup windows, so the template popup and its editor are
        // read through latestPopupWindow.
        val popups = shadowOf(RuntimeEnvironment.getApplication())
        room.findViewById<View>(R.id.smeTemplate).performClick()
        // Kept so the template list can be read from this first popup after the editor closes.
        val popup = popups.latestPopupWindow
        popup.contentView.findViewById<View>(R.id.addNewTemplate).performClick()
        // The editor is a second popup. The test waits until the newest popup has the content
        // field.
        assertTrue(waitFor { popups.latestPopupWindow?.contentView?.findViewById<View>(R.id.et_templateContent) != null })
        val edit = popups.latestPopupWindow.contentView
        edit.findViewById<EditText>(R.id.et_templateTitle).setText("Greeting")
        edit.findViewById<EditText>(R.id.et_templateContent).setText("See you soon")
        edit.findViewById<View>(R.id.save).performClick()

        // The new template must reach the server before the list is checked.
        assertTrue(waitFor { app.domain.getSmsTemplates().blockingFirst().list.any { it.text == "See you soon" } })
        val list = popup.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // The first popup's list refreshes to show the single new template.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        // Choosing the template puts its text in the input.
        layout(list)
        list.getChildAt(0).performClick()
        // The template's content, not its title, is what lands in the input.
        assertEquals("See you soon", room.findViewById<EditText>(R.id.text).text.toString())
    }

    /** A WAV clip (8 kHz, 8-bit mono) of [tenths] tenths of a second. */
    private fun wav(tenths: Int): ByteArray = java.nio.ByteBuffer.allocate(44 + 800 * tenths).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + 800 * tenths).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(800 * tenths).array()

    @Test
    fun d8_twoVoiceMessagesPlaySeekAndAreTranscribedInTwoLanguages() {
        signUpWithNumber("speech@example.com")
        // Clips of 3.4 s and 5.6 s. The expected transcription texts at the end repeat these
        // lengths.
        ApiServer.receiveMms(OTHER, OWN, "first.wav", wav(34))
        ApiServer.receiveMms(OTHER, OWN, "second.wav", wav(56))
        val players = ArrayList<MediaPlayer>()
        // Every source reports a 5600 ms duration and no preparation delay, so each player can
        // prepare and seek in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5600, 0) }
        // Collects every player the app creates, so the started one can be found by its state.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The conversation list stores the newest; the room loads the rest.
        listTab()
        assertTrue(waitFor { localRows().isNotEmpty() })
        val room = chatRoom()
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // A clip's bubble once its file is downloaded (its play button shows).
        val clip = { i: Int -> layout(list); list.getChildAt(i)?.findViewById<ViewGroup>(R.id.friendVoiceList)?.getChildAt(0)
            ?.takeIf { it.findViewById<View>(R.id.button).visibility == View.VISIBLE } }
        // Both rows must exist, and both clips must be downloaded, before playback starts.
        assertTrue(waitFor { list.adapter!!.itemCount == 2 && clip(0) != null && clip(1) != null })

        // Play one; a drag of its bar to second 5 (of 6) continues from there.
        clip(0)!!.findViewById<View>(R.id.button).performClick()
        // Only players in the STARTED state count, so exactly one must be playing after the tap.
        val playing = { players.filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        assertTrue(waitFor { playing().size == 1 && clip(0) != null })
        val player = playing()[0]
        val bar = clip(0)!!.findViewById<android.widget.SeekBar>(R.id.seekBar)
        // x lies five sixths of the way along the track between the paddings. For example, a width
        // of 600 with no padding gives x = 500.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 5f / 6
        // A single ACTION_UP at x moves the bar. Down time and event time are 0, y is 1, and meta
        // state is 0.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 1f, 0))
        assertEquals(5, bar.progress)
        // The player must then sit inside second 5, between 5000 and 5999 ms.
        assertTrue(waitFor { player.currentPosition in 5000..5999 })

        // Transcribe each clip in a language found by name; the answers show under the bubbles.
        for ((i, name) in listOf("German", "Japanese").withIndex()) {
            // A long press on the bubble opens the action dialog, whose first item must be
            // Transcribe.
            clip(i)!!.findViewById<View>(R.id.bg).performLongClick()
            val item = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.container).getChildAt(0)
            assertEquals("Transcribe", item.findViewById<TextView>(R.id.content).text.toString())
            item.findViewById<View>(R.id.content).performClick()
            // The language choice opens as a popup. Its list first loads more than 20 languages,
            // then the search narrows it to one.
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            val languages = popup.findViewById<RecyclerView>(R.id.recyclerView)
            assertTrue(waitFor { languages.adapter!!.itemCount > 20 })
            popup.findViewById<EditText>(R.id.searchCode).setText(name)
            assertTrue(waitFor { languages.adapter!!.itemCount == 1 })
            layout(languages)
            languages.getChildAt(0).findViewById<View>(R.id.item).performClick()
            // done submits the choice, so clip 0 goes to German and clip 1 to Japanese.
            popup.findViewById<View>(R.id.done).performClick()
        }
        // Reads the transcription only while it is shown. A null text becomes the string "null"
        // through toString, which fails the comparison and keeps polling.
        val answer = { i: Int -> clip(i)?.findViewById<TextView>(R.id.voiceContent)?.takeIf { it.isShown }?.text.toString() }
        // The newest clip (5.6 s) is the first row.
        assertTrue(waitFor { answer(0) == "5.6 s of speech in de-DE" && answer(1) == "3.4 s of speech in ja-JP" })
    }

    @Test
    fun d9_aBubbleTextCanBeCopied() {
        signUpWithNumber("copy@example.com")
        // An outgoing message, so its text sits in the myselfText bubble.
        saveDialog("out", "Copy me", "", "")
        val room = chatRoom()
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        layout(list)

        list.getChildAt(0).findViewById<View>(R.id.myselfText).performLongClick()
        // The long press's dialog has a content view, the first with that id; clicking it copies
        // the text.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.content).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // The system clipboard's first item must hold the bubble's text.
        assertEquals("Copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun d10_aNoticeLinkOpensItsScreen() {
        signUpWithNumber("notice@example.com")
        // highlightText marks the word Recharge, and highlightTarget Recharge chooses the screen
        // its link opens.
        saveDialog("in", "Your balance is low. Recharge", "Recharge", "Recharge")
        val room = chatRoom()
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        layout(list)

        val text = list.getChildAt(0).findViewById<TextView>(R.id.friendText)
        // The text must carry exactly one ClickableSpan; single() fails on none or several.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        spans.single().onClick(text)
        assertEquals(NewRechargeActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
    }

    @Test
    fun d11_e12_theHeaderCallsOrAddsTheUnknownNumber() {
        signUpWithNumber("header@example.com")
        val room = chatRoom()
        room.findViewById<View>(R.id.call).performClick()
        // The call may start its screen after asynchronous work, so the test peeks until a start
        // is recorded.
        assertTrue(waitFor { shadowOf(room).peekNextStartedActivity() != null })
        val intent = shadowOf(room).nextStartedActivity
        // The intent is resolved through the package manager, so an implicit intent counts if it
        // reaches DialerActivity.
        assertEquals(DialerActivity::class.java.name, room.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // The -REPLY_INFO- extra carries the number without its first character in tag3.
        assertEquals(OTHER.substring(1), intent.getParcelableExtra<com.bribeza.bean.ZipVO>("-REPLY_INFO-")!!.tag3)

        // The number is no contact: add-contact shows, and after the contacts consent it offers the choices.
        val addContact = room.findViewById<View>(R.id.addContact)
        assertTrue(addContact.isShown)
        addContact.performClick()
        val popups = shadowOf(RuntimeEnvironment.getApplication())
        // The first popup asks for contacts consent. After enableContacts, the latest popup is the
        // choice sheet.
        popups.latestPopupWindow.contentView.findViewById<View>(R.id.enableContacts).performClick()
        val choices = popups.latestPopupWindow.contentView
        assertTrue(choices.findViewById<View>(R.id.add) != null && choices.findViewById<View>(R.id.create) != null)
        // The number shows with its code in parentheses in front.
        assertEquals("(+1)" + OTHER.substring(1), choices.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun d4_aNewMessageForTheOpenRoomReloadsIt() {
        signUpWithNumber("live@example.com")
        val room = chatRoom()
        // Two messages within one second each get an id of their own.
        for (code in listOf("1234", "5678")) {
            // Inserts an incoming SMS row from OTHER to OWN at the current time.
            val msg = app.messageDaoManager.insertMessage(-1L, "1", OTHER.substring(1), OTHER, "1", OWN.substring(1), OWN,
                System.currentTimeMillis(), "Your code is $code", "", false, 2, false, "sms", "", "", OWN, "", "", "")
            // Posted on the default EventBus, which the open room must react to by reloading.
            EventBus.getDefault().post(MessageInfoVO().apply { this.msg = msg })
        }
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // Both messages show: two rows, not one replacing the other.
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })
    }

    @Test
    fun d10_d12_aPushedNoticeShowsInItsRoomAndItsLinksOpenBillingAndANewText() {
        signUpWithNumber("pushed@example.com")
        // The team with the user's role, as the app caches it.
        app.domain.getTeamDetail().blockingFirst()
        ApiServer.receiveSms(OTHER, OWN, "Hello")
        val notice = "Your balance is low. Billing or new text"
        // A system notice. The highlight texts and targets are lists joined by ||,||, pairing
        // Billing with Billing and "new text" with NewText; push must report true.
        assertTrue(SmsTestSupport.push("n1", notice, mapOf("isSystemNotice" to "YES",
            "highlightText" to "Billing||,||new text", "highlightTarget" to "Billing||,||NewText")))
        // The notice's room has its own row beside the conversation with the same number.
        val (host, fragment) = listTab()
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.smsList)
        // Two rows: the notice's room and the ordinary conversation with the same number.
        assertTrue(waitFor { rows.adapter!!.itemCount == 2 && localRows().isNotEmpty() })
        layout(rows)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.brief).text.toString() == notice }.findViewById<View>(R.id.face).performClick()
        // The start recorded on the host is replayed into a real ChatRoomActivity, so the notice's
        // room is what loads.
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        layout(list)
        val text = list.getChildAt(0).findViewById<TextView>(R.id.friendText)
        val spanned = text.text as Spanned
        // Spans are sorted by their start so the first is Billing, which comes earlier in the
        // text, and the second is the "new text" link.
        val (billing, newText) = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        billing.onClick(text)
        assertEquals(BillingActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)

        // D12: "new text" composes to a number not written to before.
        newText.onClick(text)
        assertTrue(waitFor { shadowOf(room).peekNextStartedActivity() != null })
        // The compose screen is built from the intent the link started.
        val compose = Robolectric.buildActivity(SendMessageActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
        // With no recipient yet, send prompts for one, under no title.
        compose.findViewById<View>(R.id.sendMessage).performClick()
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(compose.getString(R.string.send_message_choose_numbers_first), prompt.findViewById<TextView>(R.id.message).text.toString())
        // The prompt closes before a recipient is chosen.
        prompt.findViewById<View>(R.id.closeButton).performClick()
        compose.findViewById<View>(R.id.toMan).performClick()
        // toMan starts the recipient picker for a result, and a real picker is built from that
        // request.
        val pick = shadowOf(compose).nextStartedActivityForResult
        val recipients = Robolectric.buildActivity(SelectRecipientsActivity::class.java, pick.intent).setup().get()
        recipients.findViewById<EditText>(R.id.recipientTelCode).setText("1")
        recipients.findViewById<EditText>(R.id.recipientNumber).setText("3105550177")
        recipients.findViewById<View>(R.id.recipientsDone).performClick()
        // The picker's own result code and intent are handed back to compose, as the framework
        // would do.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(recipients).resultCode, shadowOf(recipients).resultIntent)
        compose.findViewById<EditText>(R.id.text).setText("Hello new number")
        compose.findViewById<View>(R.id.sendMessage).performClick()
        // The server's dialog with the new number must hold the text.
        assertTrue(waitFor { app.domain.getDialogList(OWN, "13105550177", ym(), "").blockingFirst().list.any { it.text == "Hello new number" } })
    }

    @Test
    fun d13_aCodePushedForTheOpenRoomShowsLive() {
        signUpWithNumber("code@example.com")
        val room = chatRoom()
        // The device's task list has the chat room on top.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = room.componentName }))
        // A verification-code push arriving while the room is on top of the task list.
        assertTrue(SmsTestSupport.push("c1", "Your code is 4321", mapOf("msgType" to "verificationCode")))

        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // The code arrives as a row in the open room.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        // Shown in the room instead of as a notification.
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // No notification carries the code's text.
        assertTrue(notices.none { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "Your code is 4321" })
    }

    @Test
    fun d12_composeANewThread() {
        signUpWithNumber("compose@example.com")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val contact = ContactItem()
        // A contact whose only number is OTHER with tel code 1.
        contact.numberList = arrayListOf(NumberVO(number = OTHER, telCode = "1"))
        SendMessageActivity.start(host, contact)
        // start may open the screen after further work, so the test peeks before taking the start.
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        val screen = Robolectric.buildActivity(SendMessageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        screen.findViewById<EditText>(R.id.text).setText("New thread")
        screen.findViewById<View>(R.id.sendMessage).performClick()
        assertTrue(waitFor { serverTexts().contains("New thread") })
        // The compose screen lists the sent message as its single row.
        assertTrue(waitFor { screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 })
    }

    @Test
    fun d14_theNewMessageNotificationOpensTheChat() {
        signUpWithNumber("notify@example.com")
        // An incoming row is stored first, so the room opened from the notification has something
        // to load.
        val msg = app.messageDaoManager.insertMessage(-1L, "1", OTHER.substring(1), OTHER, "1", OWN.substring(1), OWN,
            System.currentTimeMillis(), "Are you there?", "", false, 2, false, "sms", "", "", OWN, "", "", "")
        NotificationHelper.showNewMessage(MessageInfoVO().apply { this.msg = msg })

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The last posted notification is the one just shown.
        val notification = shadowOf(manager).allNotifications.last()
        // savedIntent is the intent wrapped by the content PendingIntent.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.bribeza.ui.activity.ChatRoom", intent.action)
        // Opening that intent must bring up the room with the one message.
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup().get()
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
    }

    @Test
    fun l1_aGalleryPhotoIsPickedAndReturned() {
        val context = RuntimeEnvironment.getApplication()
        // A Camera folder under the cache dir, created if missing.
        val file = File(File(context.cacheDir, "Camera").apply { mkdirs() }, "one.png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file)
        // A MediaStore provider that lists only this file, so the grid has exactly one item.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, SmsTestSupport.GalleryProvider(listOf(file)))
        // The image-read permission is granted, so the picker can query the provider.
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        SelectPhotoActivity.start(host)
        val request = shadowOf(host).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectPhotoActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitFor { grid.adapter!!.itemCount == 1 })
        layout(grid)
        // Ticking the checkbox selects the photo, and send returns the selection.
        grid.getChildAt(0).findViewById<View>(R.id.checkbox).performClick()
        picker.findViewById<View>(R.id.send).performClick()

        // The picker finishes with result code 263, the code sendPhoto feeds to the room.
        assertEquals(263, shadowOf(picker).resultCode)
        val photos = shadowOf(picker).resultIntent.getParcelableArrayListExtra<ImageMediaVO>("photos")!!
        // The single returned entry points at the original file path.
        assertEquals(file.path, photos.single().path)
    }

    @Test
    fun d9_l2_aTappedPhotoIsPreviewedAndSavedToTheGallery() {
        signUpWithNumber("save@example.com")
        val context = RuntimeEnvironment.getApplication()
        val room = chatRoom()
        // A 64-pixel PNG is sent through the room's picker flow.
        sendPhoto(room, image("save.png", 64, "png"), "image/png")
        assertTrue(waitFor { shownPhoto(room) != null })
        shownPhoto(room)!!.performClick()
        // The preview's save is armed once its picture has loaded.
        val save = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.download) }
        // Polls until save has a click listener, which is when the preview arms it.
        assertTrue(waitFor { save()?.hasOnClickListeners() == true })
        save()!!.performClick()

        val resolver = shadowOf(context.contentResolver)
        // The last insert into the resolver is the gallery save.
        val insert = resolver.insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE))
        // The row is inserted as pending, so the gallery ignores it while it is being written.
        assertEquals(1, insert.contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        // Once written, the row is no longer pending.
        assertEquals(0, resolver.updateStatements.last().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
    }

    @Test
    fun l3_largeImagesAreRecompressedToJpeg() {
        // The source file lives in the app's cache dir.
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "big.png")
        // A real PNG of noise, well over the 300 KB threshold.
        val image = java.awt.image.BufferedImage(800, 800, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val random = java.util.Random(1)
        for (x in 0 until 800) for (y in 0 until 800) image.setRGB(x, y, random.nextInt())
        javax.imageio.ImageIO.write(image, "png", source)
        // Guards the premise that the source exceeds 300 KB, so compression must happen.
        assertTrue(source.length() > 300 * 1024)
        // Describes the PNG as a picked photo would be described: the path, its byte length as a
        // string, and image/png.
        val vo = ImageMediaVO.Companion.Builder("1", source.path).setSize(source.length().toString()).setMimeType("image/png").build()

        // Compresses at quality 90 and returns the output file.
        val out = ImageCompressUtils.compressImageToFile(vo, 90)
        assertTrue(out.exists())
        // The output carries a .jpeg name, so a large PNG is re-encoded as JPEG.
        assertTrue(out.name.endsWith(".jpeg"))
    }
}
