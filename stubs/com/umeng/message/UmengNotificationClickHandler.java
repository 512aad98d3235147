// Stand-in for Umeng push (com.umeng.message.UmengNotificationClickHandler): what a tap on an Umeng
// notification does by default; see PushAgent for why the real SDK is not used.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Only these three actions are provided; the SDK's handler also has openUrl and
 * dealWithCustomAction, which are absent here.
 */
public class UmengNotificationClickHandler {

    /** The notification was swiped away: nothing to do without Umeng's statistics. */
    public void dismissNotification(Context context, UMessage msg) {
    }

    /** Opens the app at its launcher activity. */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the activity the message names in its body's "activity" field. */
    public void openActivity(Context context, UMessage msg) {
        String activity = msg.getRaw() == null ? "" : msg.getRaw().optJSONObject("body") == null ? ""
                : msg.getRaw().optJSONObject("body").optString("activity", "");
        if (activity.isEmpty()) return;
        Intent intent = new Intent();
        intent.setClassName(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
