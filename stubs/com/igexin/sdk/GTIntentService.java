// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService), not served on Maven Central: the
// base of the app's receiving service, declared in its manifest; see PushManager.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public abstract class GTIntentService extends Service {
    public static final String TAG = "GTIntentService";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a pass-through message, on the calling thread: the GTIntentService subclass declared
     * in the manifest is created, gets onReceiveMessageData with {@code payload} as UTF-8 bytes, and
     * is destroyed. Returns false, delivering nothing, before PushManager.initialize.
     */
    public static boolean deliver(Context context, String payload) {
        if (!PushManager.getInstance().isInitialized(context)) return false;
        GTIntentService service = create(context);
        if (service == null) return false;
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        service.onDestroy();
        return true;
    }

    /** A created instance of the declared subclass, or null when the manifest declares none. */
    static GTIntentService create(Context context) {
        Class<?> cls = declaredService(context, GTIntentService.class);
        if (cls == null) return null;
        GTIntentService service;
        try {
            service = (GTIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }

    /** The first service of the app's manifest whose class extends {@code base}, or null. */
    static Class<?> declaredService(Context context, Class<?> base) {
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
