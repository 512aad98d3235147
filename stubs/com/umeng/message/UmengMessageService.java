// Stand-in for Umeng push (com.umeng.message.UmengMessageService): the app's custom-message service
// base; see PushAgent for why the real SDK is not used.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each custom message arrives as an Intent whose "body" extra is the message's raw JSON, passed to
 * {@link #onMessage}, as the real SDK does.
 */
public abstract class UmengMessageService extends Service {

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) onMessage(this, intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a pushed message, on the calling thread: the service class the app gave
     * PushAgent.setPushIntentServiceClass is created, started with an Intent carrying {@code body}
     * (the message JSON, e.g. {"display_type":"custom","msg_id":"1","body":{"custom":{...}}}) as its
     * "body" extra, and destroyed. Returns false, delivering nothing, while no class is set.
     */
    public static boolean deliver(Context context, String body) {
        Class<? extends UmengMessageService> cls = PushAgent.getInstance(context).getPushIntentServiceClass();
        if (cls == null) return false;
        UmengMessageService service;
        try {
            service = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        // Android never creates or schedules this service here: it is built by reflection and run
        // through onCreate, onStartCommand and onDestroy on the caller's thread, with no manifest
        // entry needed.
        service.attachBaseContext(context.getApplicationContext());
        Intent intent = new Intent(context, cls);
        intent.putExtra("body", body);
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        service.onDestroy();
        return true;
    }
}
