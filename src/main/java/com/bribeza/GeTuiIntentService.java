/*
 * Receives callbacks from the GeTui push SDK. Transparent message payloads are decoded as UTF-8
 * and posted to the default EventBus as a PushMessage, where PushSdkDelegate.onReceive picks them
 * up. The online-state callback does nothing, and the other callbacks only log.
 */
package com.bribeza;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import push.PushMessage;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "pid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.d(TAG, "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // StandardCharsets needs API 19, so on older devices the message is dropped without being
        // logged or posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String payload = new String(msg.getPayload(), StandardCharsets.UTF_8);
            LogUtils.d(payload);

            // 将消息推送至消息处理
            EventBus.getDefault().post(new PushMessage(payload));
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.d(TAG, cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(TAG, gtNotificationMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtils.d(TAG, gtNotificationMessage);

    }
}
