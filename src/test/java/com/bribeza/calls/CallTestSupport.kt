/*
 * Helpers shared by the call tests. They expose the running application and set up an account
 * through the app's own domain calls. They also make the app's bind of PjSua2Service succeed under
 * Robolectric and provide idle, the wait loop every test uses while asynchronous work finishes.
 */
package com.bribeza.calls

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.bribeza.TestServer
import com.bribeza.init.TextrApplication
import com.bribeza.service.sip.PjSua2Service
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.time.Duration

/** Accounts made through the app's own calls, the SIP service bound as the app binds it, and a clock-advancing wait. */
object CallTestSupport {
    val app: TextrApplication get() = TextrApplication.app

    /** Signs up with an emailed code, buys [local] (US) and runs the handshake, which provisions the SIP account. */
    fun signUpWithNumber(email: String, local: String) {
        val domain = app.domain
        // Signs in with an email code, then fetches the config, credits 20, buys the number and
        // fetches the config again. The second fetch is the handshake named above. The last step
        // grants the recording and Bluetooth permissions.
        TestServer.enterWithEmailCode(email, 2)
        domain.getFirebaseConfig().blockingFirst()
        ApiServer.credit(email, "20")
        domain.subscribeNumber(local, "1", "standard", "US", "Local", "California", 1, 0).blockingFirst()
        domain.getFirebaseConfig().blockingFirst()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** Lets the app's bind of PjSua2Service reach the service's own binder, then waits for the connection. */
    fun bindSipService() {
        // setupService creates the real service. Its onBind result is registered as the binder
        // handed back when the app binds with that intent.
        val binder = Robolectric.setupService(PjSua2Service::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, PjSua2Service::class.java), ComponentName(app, PjSua2Service::class.java), binder)
        check(idle { app.callManager != null }) { "PjSua2Service not bound" }
    }

    /** Runs the main looper, advancing its clock, until the condition holds or 5 s pass. */
    fun idle(condition: () -> Boolean): Boolean {
        // The 5 s deadline is wall-clock time. Each pass advances looper time by 50 ms and sleeps
        // 10 ms so other threads can deliver. A final idle runs anything already due, and the
        // condition is checked once more for the caller to assert on.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    fun startServer() = TestServer.start()
    fun stopServer() = TestServer.stop()
}
