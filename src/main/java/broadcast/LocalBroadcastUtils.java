package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app's own process, over {@link LocalBroadcastManager}: a receiver
 * registered here sees only the intents sent here.
 */
public final class LocalBroadcastUtils {
    private static LocalBroadcastUtils instance;

    private final LocalBroadcastManager manager;

    private LocalBroadcastUtils(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized LocalBroadcastUtils getInstance(Context context) {
        if (instance == null || instance.manager != LocalBroadcastManager.getInstance(context.getApplicationContext())) {
            instance = new LocalBroadcastUtils(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
