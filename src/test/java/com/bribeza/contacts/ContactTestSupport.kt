/*
 * Shared helpers for the contact and main-screen tests. They create accounts, seed contacts and
 * tags, and control looper timing. Every server call goes through app.domain and blocks on
 * blockingFirst, so a helper returns only after the test server has answered. signUp must run
 * first, because the other calls act for the current account and the screens read the handshake
 * and tags it caches.
 */
package com.bribeza.contacts

import android.content.Intent
import android.os.Looper
import android.os.Bundle
import com.bribeza.bean.ContactItem
import com.bribeza.bean.NumberVO
import com.bribeza.bean.TagVO
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import com.bribeza.ui.activity.SelectContactUpdateActivity
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Accounts made through the app's own sign-up calls, and contacts and tags saved through its domain. */
object ContactTestSupport {
    /**
     * Read anew on each access through the getter, never stored.
     */
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up (or, for an existing account, signs in) with an emailed code, then runs the handshake and tag preload. */
    fun signUp(email: String, existing: Boolean = false) {
        val domain = app.domain
        // Passes 1 for an existing account and 2 for a new one.
        TestServer.enterWithEmailCode(email, if (existing) 1 else 2)
        // The handshake and tags are cached right away, because screens opened next read them from
        // the cache.
        app.cacheDaoManager.saveHandShaking(domain.getFirebaseConfig().blockingFirst())
        app.cacheDaoManager.saveTags(domain.getTagList().blockingFirst().list)
    }

    fun number(telCode: String, national: String): NumberVO =
        NumberVO(label = "Mobile", number = telCode + national, telCode = telCode)

    /** Saves a contact the way ContactEditPopup does and returns its id. */
    fun saveContact(name: String, vararg numbers: NumberVO, tags: List<TagVO> = listOf()): String =
        app.domain.updateContactInfo("", name, "", "", Gson().toJson(numbers.toList()), mutableListOf(),
            tags.toMutableList(), "", "").blockingFirst().id

    /**
     * Empty search arguments list every contact of the current account.
     */
    fun contacts(): List<ContactItem> = app.domain.searchContacts("", "", "").blockingFirst().list

    fun tags(): List<TagVO> = app.domain.getTagList().blockingFirst().list

    /** The "add to an existing contact" screen (E12), which embeds the contact list fragment. */
    fun contactListHost(): SelectContactUpdateActivity {
        // The tel code and phone extras give the screen a number to add to an existing contact.
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectContactUpdateActivity::class.java)
            .putExtras(Bundle().apply {
                putString("_TEL_CODE_", "1")
                putString("_PHONE_", "5550199")
            })
        return Robolectric.buildActivity(SelectContactUpdateActivity::class.java, intent).setup().get()
    }

    /**
     * A new default EventBus for each test: the old one keeps the last tests' subscribers, and its
     * main-thread poster may wait for a message that the looper reset between tests dropped.
     */
    fun freshEventBus() {
        // The static defaultInstance is cleared by reflection, so the next EventBus.getDefault()
        // builds a new bus with no subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Idles the main looper until the condition holds, for up to about 5 s. */
    fun waitFor(condition: () -> Boolean): Boolean = TestServer.idleUntil(condition)

    /** Lets io threads and the main looper run for about a second, for checks of what stays hidden. */
    fun settle() {
        // 50 rounds of an idle and a 20 ms sleep make about one second. The sleeps give io threads
        // time to post back, and the idles run what they posted.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
