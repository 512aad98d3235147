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

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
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

    /** True once initializeApp has run. */
    public static boolean isInitialized() {
        return instance != null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
