/*
 * Broadcast receiver whose handler reads the incoming intent's action and returns without doing
 * anything else.
 */
package com.bribeza.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();

    }
}
