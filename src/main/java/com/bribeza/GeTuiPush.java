/*
 * Push delegate backed by the GeTui SDK. Its init registers with EventBus through the base class,
 * starts the SDK, attaches a debug logger and checks the manifest setup.
 */
package com.bribeza;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.igexin.sdk.PushManager;

import push.PushConfig;

public class GeTuiPush extends PushSdkDelegate {
    private static void logDebug(String text) {
        LogUtils.d(text);
    }

    @Override
    public void init(Context context) {
        // Runs first so this delegate is subscribed before the SDK is started and can post
        // messages.
        super.init(context);
        LogUtils.d("pushSdk", "LibraryPush1 init");
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().setDebugLogger(context, GeTuiPush::logDebug);
        LogUtils.d("getClientid", PushManager.getInstance().getClientid(context));

        try {
            PushManager.getInstance().checkManifest(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.w(e);
        }
    }

    @Override
    public String getClientId(Application context) {
        return PushManager.getInstance().getClientid(context);
    }

    @Override
    public void configure(PushConfig config) {

    }

}
