// Stand-in for the Getui push SDK (com.igexin.sdk.PushService), not served on Maven Central. The real
// one is the SDK's connection service; here messages come from GTIntentService.deliver, so it idles.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
