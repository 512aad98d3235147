/*
 * Shared helpers for the number tests. Accounts are entered through TestServer's email-code path
 * followed by the app's config request, and numbers are bought through app.domain with fixed plan
 * arguments. waitFor polls a condition while idling Robolectric's main looper. signUp or logIn
 * must come before subscribe, since the purchase is made for whoever is logged in.
 */
package com.bribeza.numbers

import android.os.Looper
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import org.robolectric.Shadows.shadowOf

/** Accounts made through the app's own sign-up calls, and waiting on the main looper. */
object NumberTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up with an emailed code, as the sign-up screen does (type 2), and runs the handshake (role). */
    fun signUp(email: String) = emailLogin(email, 2)

    /** Logs in again with an emailed code (type 1), and runs the handshake. */
    fun logIn(email: String) = emailLogin(email, 1)

    private fun emailLogin(email: String, type: Int) {
        TestServer.enterWithEmailCode(email, type)
        app.domain.getFirebaseConfig().blockingFirst()
    }

    /** Buys a number through the app's repository call (the plan screen's request). */
    fun subscribe(local: String, freeTrial: Boolean = false) {
        // Tel code 1, plan standard, US Local in California, one user. The last argument is 1 for
        // a trial and 0 otherwise.
        app.domain.subscribeNumber(local, "1", "standard", "US", "Local", "California", 1, if (freeTrial) 1 else 0)
            .blockingFirst()
    }

    /** Idles the main looper until [condition] holds or [millis] pass; returns the condition. */
    fun waitFor(millis: Long = 5000, condition: () -> Boolean): Boolean {
        // The looper is idled once before the first check, so already-posted work runs even when
        // [millis] is very short. Between checks the thread sleeps 10 ms so io threads can
        // advance, and the last answer is returned whether or not the deadline passed.
        val deadline = System.currentTimeMillis() + millis
        shadowOf(Looper.getMainLooper()).idle()
        // each call may take something (a started activity), so it is asked once per round
        var done = condition()
        while (!done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            done = condition()
        }
        return done
    }
}
