/*
 * Builds the shared fixtures the SMS tests use: an account that holds OWN, the room that pairs OWN
 * with OTHER, pushed inbound messages, a gallery content provider and a bare host activity.
 * signUpWithNumber has to run first, because roomId and push read the current user's teamId from
 * the session manager. waitFor drives the Robolectric main looper, so that work posted to it
 * finishes before the tests assert.
 */
package com.bribeza.sms

import android.os.Bundle
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.SmsVO
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import server.ApiServer

/** Accounts, numbers and rooms made through the app's own calls, against the server replacement. */
object SmsTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    const val OWN = "14155550100"
    const val OTHER = "12125550199"

    /**
     * Signs up with an emailed code, runs the handshake, tops up and subscribes [OWN]; a [trial]
     * number (after a phone check) has the low daily SMS limit.
     */
    fun signUpWithNumber(email: String, trial: Boolean = false) {
        val domain = app.domain
        TestServer.enterWithEmailCode(email, 2)
        domain.getFirebaseConfig().blockingFirst()
        ApiServer.credit(email, "100")
        if (trial) {
            val phone = domain.sendPhoneCode("14155550111", 1).blockingFirst()
            domain.activateCode(phone.verifyId, ApiServer.lastCode("14155550111"), "14155550111", 1).blockingFirst()
        }
        // OWN.substring(1) drops the leading country code "1", which is passed on its own, so
        // "14155550100" goes out as "4155550100". The last argument is 1 for a trial and 0
        // otherwise.
        domain.subscribeNumber(OWN.substring(1), "1", "standard", "", "Local", "California", 0, if (trial) 1 else 0).blockingFirst()
    }

    /** The room of [OWN] with [OTHER], as the conversation list hands it to the chat room. */
    fun room(): SmsVO = SmsVO(
        from = OTHER, fromTelCode = "1", fromPhone = OTHER.substring(1),
        to = OWN, toTelCode = "1", toPhone = OWN.substring(1), sourceName = OWN
    )

    /**
     * Joins the sender, the team id and the own number with no separator, so a team "t1" gives
     * "12125550199t114155550100". It reads the current user, so it only works after sign-up.
     */
    fun roomId(): String = OTHER + app.userSessionManager.currentUser.teamId + OWN

    /** Idles the main looper until [condition] holds or 5 s pass; returns the condition. */
    fun waitFor(condition: () -> Boolean): Boolean {
        // The deadline uses the wall clock. Each round idles the looper and then sleeps 10 ms,
        // which lets background threads post their results.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle runs anything posted during the final sleep, so the returned value takes it
        // into account even after the deadline has passed.
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    fun chatArgs(): Bundle = com.bribeza.ui.activity.ChatRoomActivity.buildArgs(room())

    /**
     * Pushes a chat message from [OTHER] to [OWN] through the Umeng stand-in, as the server sends
     * it; [fields] override the defaults (e.g. msgType, isSystemNotice, the sender).
     */
    fun push(messageId: String, text: String, fields: Map<String, String> = emptyMap()): Boolean {
        // When [fields] repeats a key, its value replaces the default, because Map plus keeps the
        // right-hand entry.
        val custom = mapOf("type" to "message", "messageId" to messageId, "teamId" to app.userSessionManager.currentUser.teamId,
            "smsId" to "sms-$messageId", "time" to com.bribeza.utils.FormatUtils.currentUtcTime(), "text" to text,
            "msgType" to "sms", "direction" to "in", "isSystemNotice" to "NO",
            "fromTelCode" to "1", "fromPhone" to OTHER.substring(1), "fromNumber" to OTHER,
            "toTelCode" to "1", "toPhone" to OWN.substring(1), "toNumber" to OWN) + fields
        // Wraps the payload as a custom display message whose msg_id equals messageId and returns
        // what deliver returns.
        return com.umeng.message.UmengMessageService.deliver(app, com.google.gson.Gson().toJson(
            mapOf("display_type" to "custom", "msg_id" to messageId, "body" to mapOf("custom" to custom))))
    }

    /** The device's gallery as the picker queries it: one row per image file given. */
    class GalleryProvider(private val files: List<java.io.File>) : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): android.database.Cursor {
            // The cursor's columns follow the caller's projection rather than a fixed set.
            val cursor = android.database.MatrixCursor(projection)
            files.forEachIndexed { i, f ->
                val row = mapOf(
                    android.provider.MediaStore.Images.ImageColumns.DATA to f.path,
                    android.provider.MediaStore.Images.ImageColumns._ID to (i + 1).toString(),
                    android.provider.MediaStore.Images.ImageColumns.SIZE to f.length().toString(),
                    android.provider.MediaStore.Images.ImageColumns.MIME_TYPE to "image/png",
                    android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME to f.parentFile!!.name,
                    android.provider.MediaStore.Images.ImageColumns.WIDTH to 64,
                    android.provider.MediaStore.Images.ImageColumns.HEIGHT to 64)
                // Looks up each requested column in the row map. A column the map lacks is filled
                // with null, and a null projection throws.
                cursor.addRow(projection!!.map { row[it] })
            }
            return cursor
        }
        /**
         * Only queries are served: type lookups and inserts return null, and delete and update
         * report zero rows.
         */
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** A bare screen to host fragments and popups. */
    class HostActivity : BaseActivity() {
        /**
         * Borrows an existing layout purely as a container for fragments and popups.
         */
        override fun getLayoutId(): Int = R.layout.activity_select_recipients
    }
}
