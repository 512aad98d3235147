// Stand-in for Firebase's legacy FirebaseInstanceIdService (com.google.firebase:firebase-iid), which
// needs Google Play services; see FirebaseApp for why the real SDK is not used.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * The SDK starts the app's subclass (declared in its manifest) when a token is made or renewed;
 * once started it stays for the life of the process.
 */
public class FirebaseInstanceIdService extends Service {
    private static FirebaseInstanceIdService running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Creates the app's declared subclass once per Application object; nothing when none is declared. */
    public static synchronized void start(Context context) {
        if (running != null && running.getBaseContext() == context.getApplicationContext()) return;
        Class<?> cls = declaredService(context, FirebaseInstanceIdService.class);
        if (cls == null) return;
        FirebaseInstanceIdService service;
        try {
            service = (FirebaseInstanceIdService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        // Only onCreate runs, with no onStartCommand; this stub also declares no onTokenRefresh,
        // which the real FirebaseInstanceIdService calls when a token is made.
        service.onCreate();
        running = service;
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
