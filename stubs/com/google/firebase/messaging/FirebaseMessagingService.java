// Stand-in for Firebase messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging);
// see FirebaseApp for why the real SDK is not used.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Messages and new tokens reach the app's subclass, declared in its manifest, through
 * {@link #deliver} and {@link #deliverNewToken}, each on the calling thread.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * The real class also has onDeletedMessages, onMessageSent and onSendError, which this stub
     * lacks.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a pushed message: the app's declared subclass is created, gets onMessageReceived and
     * is destroyed. Returns false, delivering nothing, before FirebaseApp.initializeApp or when the
     * manifest declares no subclass.
     */
    public static boolean deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = create(context);
        if (service == null) return false;
        // Runs on the caller's thread, while the real service calls onMessageReceived on a
        // background thread of its own.
        service.onMessageReceived(message);
        service.onDestroy();
        return true;
    }

    /**
     * Tells the app of a new registration token, as the SDK does when a token is made: the app's
     * FirebaseInstanceIdService subclass is started (it stays), then the messaging subclass gets
     * onNewToken. Returns false under the same conditions as {@link #deliver}.
     */
    public static boolean deliverNewToken(Context context, String token) {
        if (!FirebaseApp.isInitialized(context)) return false;
        FirebaseInstanceIdService.start(context);
        FirebaseMessagingService service = create(context);
        if (service == null) return false;
        service.onNewToken(token);
        service.onDestroy();
        return true;
    }

    private static FirebaseMessagingService create(Context context) {
        if (!FirebaseApp.isInitialized(context)) return null;
        Class<?> cls = declaredService(context, FirebaseMessagingService.class);
        if (cls == null) return null;
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }

    /** The first service of the app's manifest whose class extends {@code base}, or null. */
    private static Class<?> declaredService(Context context, Class<?> base) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.services == null) return null;
        for (ServiceInfo s : info.services) {
            try {
                Class<?> cls = Class.forName(s.name, false, context.getClassLoader());
                if (cls != base && base.isAssignableFrom(cls)) return cls;
            } catch (ClassNotFoundException | LinkageError e) {
                // a declared class left out of the build
            }
        }
        return null;
    }
}
