// Stand-in for Umeng push (com.umeng.message.PushAgent). The served push AAR (6.0.1) has no
// api.UPushRegisterCallback and needs Umeng's servers and native agoo libs; this one works offline.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

/**
 * Registration hands back a device token made once per install and kept in the app's preferences.
 * Custom messages go to the service set with {@link #setPushIntentServiceClass}; a test delivers one
 * with {@link UmengMessageService#deliver}.
 */
public class PushAgent {
    private static PushAgent instance;
    private static volatile String setupAppKey;

    private final Context context;
    private String resourcePackageName;
    private int displayNotificationNumber = 1;
    private UmengNotificationClickHandler notificationClickHandler;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One agent per Application object (under Robolectric each test has its own, like a process). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PushAgent(context);
        return instance;
    }

    public static void setup(Context context, String appkey, String messageSecret) {
        // messageSecret is ignored here.
        setupAppKey = appkey;
    }

    /** Umeng counts app starts for its statistics; there is nothing to count here. */
    public void onAppStart() {
    }

    /**
     * Calls back at once: onSuccess with this install's token, or onFailure when neither
     * {@link #setup} nor UMConfigure gave an app key.
     */
    public void register(UPushRegisterCallback callback) {
        String key = setupAppKey != null ? setupAppKey : UMConfigure.getAppKey();
        if (key == null || key.isEmpty()) {
            // Calls back on the caller's thread before returning, while Umeng's register reaches
            // its servers and calls back later.
            callback.onFailure("-1", "appkey not set: call UMConfigure.init or PushAgent.setup first");
            return;
        }
        callback.onSuccess(getRegistrationId());
    }

    /** This install's device token, made on first use. */
    public synchronized String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime() & 0xfffffffffffL);
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public String getResourcePackageName() {
        return resourcePackageName;
    }

    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int displayNotificationNumber) {
        this.displayNotificationNumber = displayNotificationNumber;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        // Only stored: this stub shows no notification, so the handler is never called.
        this.notificationClickHandler = handler;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.pushIntentServiceClass = serviceClass;
    }

    public Class<? extends UmengMessageService> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }
}
