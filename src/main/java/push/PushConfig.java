/*
 * Wraps a Context; the package name is read from it on each call rather than stored.
 */
package push;

import android.content.Context;

/**
 * What a push SDK adapter is set up with: the application context and the package whose classes
 * are searched for adapters.
 */
public class PushConfig {
    private final Context context;

    public PushConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
