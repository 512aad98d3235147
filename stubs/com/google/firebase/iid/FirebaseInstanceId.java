// Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId): the served firebase-iid
// asks Google Play services for the token, so offline it never gets one; see FirebaseApp.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * The registration token is made once per install and kept in the app's preferences. When it is
 * first made, the app's services hear of it on the main looper, as from the real SDK: see
 * {@link FirebaseMessagingService#deliverNewToken}.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    /** A task already complete with this install's token. */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        // Complete at once, while Firebase's getInstanceId completes later, after asking Google
        // Play services for the token.
        return new CompletedTask<>(() -> token);
    }

    /** This install's token, made on first use. */
    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // Firebase's getToken returns null until a token has been fetched; this stub makes one on
        // the spot.
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
            final String newToken = token;
            new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliverNewToken(context, newToken));
        }
        return token;
    }

    private static class CompletedTask<T> extends Task<T> {
        private final T result;

        CompletedTask(T result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
