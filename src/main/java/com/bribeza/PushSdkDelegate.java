/*
 * Base for push SDK adapters. selectDelegate picks an implementation found for the configured
 * package, or falls back to a no-op one, and configures whichever it chose. Once init registers a
 * delegate with EventBus, each PushMessage posted there is passed to its callback on the main
 * thread.
 */
package com.bribeza;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import push.PushCallback;
import push.PushConfig;
import push.PushMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PushSdkDelegate {
    public PushCallback callback = null;

    public static PushSdkDelegate selectDelegate(PushConfig config) {
        List<PushSdkDelegate> list = ClassUtils.getObjectsWithInterface(config.getContext(), PushSdkDelegate.class, config.getPackageName());
        PushSdkDelegate sdk;
        if (!list.isEmpty()) {
            LogUtils.d("引入个推 成功");
            // When several are found, the first one wins.
            sdk = list.get(0);
        } else {
            LogUtils.d("引入个推 失败");
            // Fallback whose init skips EventBus registration, so it never receives messages, and
            // it reports an empty client id.
            sdk = new PushSdkDelegate() {
                @Override
                public void init(Context context) {
                    Log.d("pushSdk", "init empty object");
                }

                @Override
                public String getClientId(Application context) {
                    return "";
                }

                @Override
                public void configure(PushConfig config) {

                }

                @Override
                public void onReceive(PushMessage pushMessage) {

                }
            };

        }
        sdk.configure(config);
        return sdk;
    }

    public void init(Context context) {
        EventBus.getDefault().register(this);
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    abstract void configure(PushConfig config);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(PushMessage pushMessage) {
        // Messages that arrive before setCallback is called, or after it is given null, are
        // dropped.
        if (this.callback != null) this.callback.onMessage(pushMessage.getContent());
    }

    public abstract String getClientId(Application context);
}
