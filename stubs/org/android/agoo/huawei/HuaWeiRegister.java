// Stand-in for Umeng's Huawei vendor channel (org.android.agoo.huawei). The real one registers with
// Huawei's push service on Huawei phones only; off them, as here, it does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
