// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), not served on Maven Central (its own
// repository only) and needing Getui's servers. This one works offline.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.UUID;

/**
 * initialize makes this install's client id (once, kept in the app's preferences) and then, on the
 * main looper as the SDK's own callbacks come, tells the app's GTIntentService the pid, the client id
 * and that it is online. Pass-through messages come in through {@link GTIntentService#deliver}.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private volatile Context context;
    private volatile IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        final String clientId = getClientid(context);
        log("initialize, clientid = " + clientId);
        final Context app = this.context;
        new Handler(Looper.getMainLooper()).post(() -> {
            GTIntentService service = GTIntentService.create(app);
            if (service == null) return;
            service.onReceiveServicePid(service, Process.myPid());
            service.onReceiveClientId(service, clientId);
            service.onReceiveOnlineState(service, true);
            service.onDestroy();
        });
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /** This install's client id, or null before initialize. */
    public synchronized String getClientid(Context context) {
        if (!isInitialized(context)) return null;
        SharedPreferences prefs = this.context.getSharedPreferences("getui_push_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }

    /** Throws unless the manifest declares a PushService and a GTIntentService subclass. */
    public void checkManifest(Context context) throws GetuiPushException {
        if (GTIntentService.declaredService(context, PushService.class) == null) {
            throw new GetuiPushException("no PushService subclass declared in AndroidManifest.xml");
        }
        if (GTIntentService.declaredService(context, GTIntentService.class) == null) {
            throw new GetuiPushException("no GTIntentService subclass declared in AndroidManifest.xml");
        }
    }

    /** True once initialize ran for this Application object (under Robolectric, one a test). */
    boolean isInitialized(Context context) {
        return this.context != null && this.context == context.getApplicationContext();
    }

    private void log(String message) {
        IUserLoggerInterface l = logger;
        if (l != null) l.log(message);
    }
}
