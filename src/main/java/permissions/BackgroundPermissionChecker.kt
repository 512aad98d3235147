/*
 * Answers whether the app may start activities from the background by reading an app op through
 * reflection.
 */
package permissions

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * MIUI's "start in background" permission (app op 10021). Other systems have no such
 * permission: there it counts as granted.
 */
object BackgroundPermissionChecker {
    private const val OP_BACKGROUND_START_ACTIVITY = 10021

    /**
     * Checks only the manufacturer string, ignoring case, and never the system build.
     */
    @JvmStatic
    fun isSupported(): Boolean = "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)

    @JvmStatic
    fun isGranted(context: Context): Boolean {
        if (!isSupported()) return true
        return try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Looks up the int-op overload by reflection, because the public overload takes op
            // names rather than numbers.
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            val mode = method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName) as Int
            // Only MODE_ALLOWED counts as granted; MODE_IGNORED, MODE_ERRORED or any other mode
            // means not granted.
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // Any failure, such as a missing method or a result that is not an Int, reports
            // granted.
            true
        }
    }
}
