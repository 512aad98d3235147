// Stand-in for Umeng's Meizu vendor channel (org.android.agoo.mezu). The real one registers with
// Meizu's push service on Meizu phones only; off them, as here, it does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
