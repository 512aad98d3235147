// Stand-in for Firebase core (com.google.firebase.FirebaseApp). The served firebase-iid/-messaging AARs
// get tokens and messages from Google Play services, absent under Robolectric; this one works offline.
package com.google.firebase;

import android.content.Context;

/** Holds the application context for FirebaseInstanceId and the messaging stand-in. */
public class FirebaseApp {
    private static volatile FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One app per Application object (under Robolectric each test has its own, like a process). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        // Needs no FirebaseOptions, while Firebase returns null from initializeApp(Context) when
        // the app's resources give none; a new Application object replaces the default app.
        if (instance == null || instance.applicationContext != app) instance = new FirebaseApp(app);
        return instance;
    }

    /** The default app; throws before initializeApp, as the real one does. */
    public static FirebaseApp getInstance() {
        FirebaseApp app = instance;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    /** True once initializeApp has run for this Application object. */
    public static boolean isInitialized(Context context) {
        FirebaseApp app = instance;
        return app != null && app.applicationContext == context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
