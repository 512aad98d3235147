// Replacement for the log helper shipped inside CoorChice's SuperTextView library (not served):
// writes to android.util.Log.
package com.coorchice.library.utils;

import android.util.Log;

public class LogUtils {
    public static void i(String msg) {
        Log.i("SuperTextView", String.valueOf(msg));
    }
}
