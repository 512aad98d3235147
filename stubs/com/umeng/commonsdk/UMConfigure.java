// Stand-in for Umeng's common SDK (com.umeng.umsdk:common): the served one talks to Umeng's servers, and
// the served push AAR (6.0.1, native libs) predates the push API the app calls. This one keeps the keys.
package com.umeng.commonsdk;

import android.content.Context;

/** Keeps the app key and channel; the push stand-in registers only once a key is set. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String appKey;
    private static volatile String channel;

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // deviceType and pushSecret are ignored; Umeng's init also starts its SDK.
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    /** The key given to preInit or init, null before either. */
    public static String getAppKey() {
        return appKey;
    }
}
