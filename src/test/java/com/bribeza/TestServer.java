package com.bribeza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.network.ApiClient;
import java.util.function.BooleanSupplier;
import server.ApiServer;

/** Test support: the server replacement on a free loopback port, and waiting for io threads. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts a fresh server and points the app's base URL at it; call from @Before. */
    public static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        ApiClient.Companion.resetClient();
        return server;
    }

    /** Call from @After. */
    public static void stop() {
        ApiServer.current().stop();
    }

    /** Idles the main looper until the condition holds or 5 s pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
