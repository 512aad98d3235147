/*
 * Shared helpers for Robolectric tests that talk to the ApiServer: starting and stopping it around
 * each test, making accounts through the app's own repository calls, and waiting for background
 * work by pumping the main looper. start must run before account or enterWithEmailCode, because
 * their calls go to the base URL that start sets.
 */
package com.bribeza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.network.ApiClient;
import app.network.ApiRepository;
import com.bribeza.bean.VerificationCodeVO;
import com.bribeza.init.TextrApplication;
import java.util.function.BooleanSupplier;
import server.ApiServer;

/** Test support: the server replacement on a free loopback port, and waiting for io threads. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts a fresh server and points the app's base URL at it; call from @Before. */
    public static ApiServer start() throws Exception {
        // Port 0 lets the operating system pick a free port, so runs do not clash over a fixed
        // one.
        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        ApiClient.Companion.resetClient();
        return server;
    }

    /** Call from @After. */
    public static void stop() {
        ApiServer.current().stop();
    }

    /** Signs up (type 2) or logs in again (type 1) with the emailed code, through the app's own calls. */
    public static void enterWithEmailCode(String email, int type) {
        ApiRepository domain = TextrApplication.Companion.getInstance().getDomain();
        // blockingFirst waits on the test thread for the first emission, so the verify id exists
        // before activation.
        VerificationCodeVO code = domain.sendEmailCode(email, type).blockingFirst();
        // ApiServer.lastCode supplies the code the server sent to this email.
        domain.activateEmail(code.getVerifyId(), ApiServer.lastCode(email), email).blockingFirst();
    }

    /** An account with this password, made as sign-up makes it; no one is logged in after. */
    public static void account(String email, String password) {
        enterWithEmailCode(email, 2);
        // Changing the password uses the session the sign-up just created, so it has to come
        // before clearUsers.
        TextrApplication.Companion.getInstance().getDomain().changePassword(password).blockingFirst();
        TextrApplication.Companion.getInstance().getUserSessionManager().clearUsers();
        ApiClient.Companion.resetClient();
    }

    /** Idles the main looper until the condition holds or 5 s pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5_000;
        // Example: a condition that is already true returns after a single idle. One that never
        // becomes true loops in 10 ms sleeps with idling until 5 s have passed, then returns
        // false.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns the condition's current value instead of
                // waiting any longer.
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
        // One last idle runs the tasks posted during the final sleep before the condition is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
