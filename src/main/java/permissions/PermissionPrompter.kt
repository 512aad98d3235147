/*
 * Checks overlay permission and runs runtime permission requests for storage, media images, audio
 * recording, notifications and contacts from an Activity. Each request method reads a
 * UserSettingsPrefs flag, which grantPermission sets just before a runtime request, together with
 * PermissionUtils.isAlwaysDenied. When the flag is unset or the permission is not reported as
 * always denied, the runtime request runs; otherwise a dialog offers the app's settings screen.
 * Outcomes reach the caller only through the lambdas it passes, invoked from request callbacks or
 * dialog buttons. Overlay checks choose by API level among Settings.canDrawOverlays, a reflective
 * app-op query and a probe window.
 */
package permissions

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.message.UserSettingsPrefs
import app.preview.AlertDialogBuilder
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.init.TextrApplication
import com.bribeza.service.ContactSyncService
import com.bribeza.utils.DeviceUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.LoadingProgressDialog
import permission.PermissionLabels
import app.permission.PermissionUtils

/**
 * The constructor is private, so callers use the companion's instance as the single object.
 */
class PermissionPrompter private constructor() {

    companion object {
        /**
         * Created eagerly when the companion is initialised; the static overlay checks below also
         * call their helper methods through it.
         */
        val instance = PermissionPrompter()

        /**
         * From API 23 (M) the platform check is used. Below that level, the answer comes from
         * isAppOpAllowed, so any reflection failure there reads as not allowed.
         */
        @JvmStatic
        fun canDrawOverlays(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(context)
            } else {
                instance.isAppOpAllowed(context)
            }
        }

        /**
         * Differs from canDrawOverlays only on API 26 (O), where a probe window is added and
         * removed instead of asking Settings. The O branch must stay before the >= M branch,
         * because when takes the first match and 26 also satisfies >= 23.
         */
        @JvmStatic
        fun hasOverlayPermission(context: Context): Boolean {
            return when {
                Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> instance.canDrawOverlayByView(context)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Settings.canDrawOverlays(context)
                else -> instance.isAppOpAllowed(context)
            }
        }
    }

    /**
     * Runs method2 once the runtime request is granted and method1 when the user cancels the
     * settings dialog; a denial from the runtime request runs neither.
     */
    fun requestStoragePermission(mActivity: Activity, method1: () -> Unit, method2: () -> Unit) {
        val hasPermission: Boolean =
            UserSettingsPrefs.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        // Example: on a first call the flag is unset, so the request runs whatever isAlwaysDenied
        // says. On a later call with the flag set, the dialog is reached only if isAlwaysDenied
        // also returns true.
        if (!hasPermission || !PermissionUtils.isAlwaysDenied(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The flag is set before the request starts, so the next call treats the permission as
            // already asked, whatever the outcome of this request.
            UserSettingsPrefs.grantPermission("android.permission.WRITE_EXTERNAL_STORAGE")
            PermissionUtils.with(mActivity).runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted {
                    method2.invoke()
                }
                .onDenied {
                }
                .start()
            return
        }
        // Takes the first entry of the labels PermissionLabels returns for this permission; the
        // title and message format strings receive the app name first and this label second.
        val permissionName =
            PermissionLabels.getLabels(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")[0]
        AlertDialogBuilder(mActivity)
            .setTitle(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_title),
                    DeviceUtils.getAppName(),
                    permissionName
                )
            )
            .setMessage(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_description),
                    DeviceUtils.getAppName(),
                    permissionName
                )
            )
            .setLayout(DeviceUtils.getDialogLayoutId())
            .setIcon(R.drawable.ic_error)
            .setButtonSizes(
                ResourceUtils.getPixelSize(R.dimen.button_compact_height),
                ResourceUtils.getPixelSize(R.dimen.button_compact_height)
            )
            .setPositiveButtonRes(R.string.action_settings) { dialog, which ->
                dialog.dismiss()
                // Only opens the settings screen; neither callback runs on this path, so the
                // caller learns of a change only by checking again.
                DeviceUtils.openPermissionSettings(mActivity)
            }
            .setNegativeButtonRes(R.string.action_cancel) { dialog, which ->
                dialog.dismiss()
                method1.invoke()
            }
            .show()
            .show()
    }
    /**
     * Follows the same flow as requestStoragePermission, except that a denial from the runtime
     * request also runs method1 and the label comes from a string resource.
     */
    fun requestMediaImagesPermission(mActivity: Activity, method1: () -> Unit, method2: () -> Unit) {
        val hasPermission: Boolean =
            UserSettingsPrefs.hasPermission("android.permission.READ_MEDIA_IMAGES")
        LogUtils.d(hasPermission)
        LogUtils.d(PermissionUtils.isAlwaysDenied(mActivity, "android.permission.READ_MEDIA_IMAGES"))
        // isAlwaysDenied is queried again here rather than reusing the value passed to LogUtils.d.
        if (!hasPermission || !PermissionUtils.isAlwaysDenied(mActivity, "android.permission.READ_MEDIA_IMAGES")) {
            UserSettingsPrefs.grantPermission("android.permission.READ_MEDIA_IMAGES")
            PermissionUtils.with(mActivity).runtime()
                .permission("android.permission.READ_MEDIA_IMAGES")
                .onGranted {
                    method2.invoke()
                }
                .onDenied {
                    method1.invoke()
                }
                .start()
            return
        }
        // Taken from a fixed string resource rather than from PermissionLabels, and passed as the
        // only format argument of the title and message.
        val permissionName =
            ResourceUtils.loadString(R.string.PERMISSION_LABEL_MEDIA_IMAGES)

        AlertDialogBuilder(mActivity)
            .setTitle(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_title),
                    permissionName
                )
            )
            .setMessage(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_description),
                    permissionName
                )
            )
            .setLayout(DeviceUtils.getDialogLayoutId())
            .setIcon(R.drawable.ic_error)
            .setButtonSizes(
                ResourceUtils.getPixelSize(R.dimen.button_compact_height),
                ResourceUtils.getPixelSize(R.dimen.button_compact_height)
            )
            .setPositiveButtonRes(R.string.action_settings) { dialog, which ->
                dialog.dismiss()
                // Both dialog buttons run method1; on this one it runs before the settings screen
                // is started.
                method1.invoke()
                DeviceUtils.openPermissionSettings(mActivity)
            }
            .setNegativeButtonRes(R.string.action_cancel) { dialog, which ->
                dialog.dismiss()
                method1.invoke()
            }
            .show()
            .show()
    }

    /**
     * method1 is the already-granted path and onGranted the path after a successful runtime
     * request. goBack covers every other outcome: a runtime denial and either dialog button.
     */
    fun requestRecordAudioPermission(mActivity: Activity, method1: () -> Unit, goBack: () -> Unit, onGranted: () -> Unit) {
        // An existing grant short-circuits everything, including the flag update below.
        if (PermissionUtils.isGranted(mActivity, "android.permission.RECORD_AUDIO")) {
            method1.invoke()
            return
        }
        // Resolved before the branch, although only the settings dialog uses it.
        val permissionName =
            PermissionLabels.getLabels(mActivity, "android.permission.RECORD_AUDIO")[0]
        val hasPermission: Boolean =
            UserSettingsPrefs.hasPermission("android.permission.RECORD_AUDIO")
        if (!hasPermission || !PermissionUtils.isAlwaysDenied(mActivity, "android.permission.RECORD_AUDIO")) {
            UserSettingsPrefs.grantPermission("android.permission.RECORD_AUDIO")
            PermissionUtils.with(mActivity).runtime()
                .permission("android.permission.RECORD_AUDIO")
                .onGranted {
                    onGranted.invoke()
                }
                .onDenied {
                    goBack.invoke()
                }
                .start()
            return
        }

        // Uses the fixed simple_dialog layout here instead of DeviceUtils.getDialogLayoutId().
        AlertDialogBuilder(mActivity)
            .setLayout(R.layout.simple_dialog)
            .setTitle(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_title),
                    permissionName
                )
            )
            .setMessage(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_description),
                    permissionName
                )
            )
            .setIcon(R.drawable.ic_error)
            .setButtonSizes(
                ResourceUtils.getPixelSize(R.dimen.button_compact_height),
                ResourceUtils.getPixelSize(R.dimen.button_compact_height)
            )
            .setPositiveButtonRes(R.string.action_settings) { dialog, which ->
                dialog.dismiss()
                DeviceUtils.openPermissionSettings(mActivity)
                // goBack runs right after the settings screen is started, without waiting for the
                // user to return.
                goBack.invoke()
            }
            .setNegativeButtonRes(R.string.action_cancel) { dialog, which ->
                dialog.dismiss()
                goBack.invoke()
            }
            .show()
            .show()
    }
    /**
     * The runtime request's grant and denial callbacks are both empty, so method runs only when
     * the settings dialog is cancelled.
     */
    fun requestNotificationPermission(mActivity: Activity, method: () -> Unit) {
        val hasPermission: Boolean =
            UserSettingsPrefs.hasPermission("android.permission.POST_NOTIFICATIONS")
        LogUtils.d(hasPermission)
        LogUtils.d(PermissionUtils.isAlwaysDenied(mActivity, "android.permission.POST_NOTIFICATIONS"))
        if (!hasPermission || !PermissionUtils.isAlwaysDenied(mActivity, "android.permission.POST_NOTIFICATIONS")) {
            UserSettingsPrefs.grantPermission("android.permission.POST_NOTIFICATIONS")
            PermissionUtils.with(mActivity).runtime()
                .permission("android.permission.POST_NOTIFICATIONS")
                .onGranted {
                }
                .onDenied {
                }
                .start()
            return
        }
        // The title is formatted with this label, while the message uses a notification-specific
        // string that gets no format arguments.
        val permissionName =
            ResourceUtils.loadString(R.string.PERMISSION_NOTIFICATION)

        AlertDialogBuilder(mActivity)
            .setTitle(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_title),
                    permissionName
                )
            )
            .setMessage(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_description_notification)
                )
            )
            .setLayout(DeviceUtils.getDialogLayoutId())
            .setIcon(R.drawable.ic_error)
            .setButtonSizes(
                ResourceUtils.getPixelSize(R.dimen.button_compact_height),
                ResourceUtils.getPixelSize(R.dimen.button_compact_height)
            )
            .setPositiveButtonRes(R.string.action_settings) { dialog, which ->
                dialog.dismiss()
                DeviceUtils.openPermissionSettings(mActivity)
            }
            .setNegativeButtonRes(R.string.action_cancel) { dialog, which ->
                dialog.dismiss()
                method.invoke()
            }
            .show()
            .show()
    }
    /**
     * Works in three stages, in order. First a one-time consent dialog, then a granted check that
     * starts ContactSyncService at once, then the same flag and isAlwaysDenied choice between the
     * runtime request and the settings dialog.
     */
    fun requestContactsPermission(mActivity: Activity) {
        // Until the user accepts, nothing else runs. Cancel only closes the dialog and leaves the
        // consent unset, so the next call shows it again.
        if (!UserSettingsPrefs.isUserAgreeGetContact()) {
            AlertDialogBuilder(mActivity)
                .setIcon(R.mipmap.icon_dialog_failure)
                .setTitle(ResourceUtils.loadString(R.string.default_title))
                .setMessageRes(R.string.au_get_contacts_hint)
                .setPositiveButtonRes(com.bribeza.R.string.dialog_button_ok) { dialog: DialogInterface?, _: Int ->
                    UserSettingsPrefs.setUserAgreeGetContact(true)
                    dialog?.dismiss()
                    // Re-entering after consent is stored skips this stage and goes on to the
                    // permission checks.
                    requestContactsPermission(mActivity)
                }
                .setNegativeButtonRes(com.bribeza.R.string.dialog_button_cancel){dialog: DialogInterface?, _:Int ->
                    dialog?.dismiss()
                }
                .show()
                .show()
            return
        }

        // The grant is checked against the application object rather than the activity.
        if (PermissionUtils.isGranted(TextrApplication.app, "android.permission.READ_CONTACTS")) {
            // The loading dialog is shown before the sync service starts, and nothing in this
            // method dismisses it.
            LoadingProgressDialog.show2(mActivity)
            mActivity.startService(Intent(mActivity, ContactSyncService::class.java))
            return
        }
        val permissionName =
            PermissionLabels.getLabels(mActivity, "android.permission.READ_CONTACTS")[0]
        val hasPermission: Boolean =
            UserSettingsPrefs.hasPermission("android.permission.READ_CONTACTS")
        if (!hasPermission || !PermissionUtils.isAlwaysDenied(mActivity, "android.permission.READ_CONTACTS")) {
            UserSettingsPrefs.grantPermission("android.permission.READ_CONTACTS")
            // No denial callback is registered, so a refusal does not reach the caller in any
            // form.
            PermissionUtils.with(mActivity).runtime()
                .permission("android.permission.READ_CONTACTS")
                .onGranted {
                    LoadingProgressDialog.show2(mActivity)
                    mActivity.startService(Intent(mActivity, ContactSyncService::class.java))
                }
                .start()
            return
        }

        // Cancelling this dialog only dismisses it; no callback reports the outcome.
        AlertDialogBuilder(mActivity)
            .setLayout(R.layout.simple_dialog)
            .setTitle(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_title),
                    permissionName
                )
            )
            .setMessage(
                String.format(
                    ResourceUtils.loadString(R.string.permission_pending_description),
                    permissionName
                )
            )
            .setIcon(R.drawable.ic_error)
            .setButtonSizes(
                ResourceUtils.getPixelSize(R.dimen.button_compact_height),
                ResourceUtils.getPixelSize(R.dimen.button_compact_height)
            )
            .setPositiveButtonRes(R.string.action_settings) { dialog, which ->
                dialog.dismiss()
                DeviceUtils.openPermissionSettings(mActivity)
            }
            .setNegativeButtonRes(R.string.action_cancel) { dialog, which ->
                dialog.dismiss()
            }
            .show()
            .show()
    }

    /**
     * Calls AppOpsManager.checkOp through reflection for the app's own package. Any exception,
     * such as a missing method or a failed cast, yields false.
     */
    fun isAppOpAllowed(context: Context): Boolean {
        return try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val m = AppOpsManager::class.java
            // Looks up checkOp(int, int, String). Binder.getCallingUid, called outside an incoming
            // binder call, returns this process's own uid, so the uid paired with the package name
            // is the app's.
            val method = m.getMethod(
                "checkOp", Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java
            )
            // op 24 is SYSTEM_ALERT_WINDOW
            val result = method.invoke(
                manager,
                24,
                android.os.Binder.getCallingUid(),
                context.applicationContext.packageName
            ) as Int
            // Only MODE_ALLOWED counts; any other mode returned by checkOp, including the default
            // mode, gives false.
            result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            false
        }
    }

    // Probes the overlay permission by adding and removing an empty view
    private fun canDrawOverlayByView(context: Context): Boolean {
        // Returns true only if addView succeeds; any exception while creating or adding the window
        // is logged and reported as no permission.
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val mView = View(context)
            // The probe window is zero-sized and transparent, so it stays invisible.
            val localLayoutParams = WindowManager.LayoutParams()
            localLayoutParams.apply {
                width = 0
                height = 0
                // TYPE_APPLICATION_OVERLAY is the overlay type from API 26; older levels fall back
                // to TYPE_SYSTEM_ALERT.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                format = PixelFormat.TRANSPARENT
                flags = 24
            }
            mView.layoutParams = localLayoutParams
            windowManager.addView(mView, localLayoutParams)
            // Removed immediately, so a successful probe leaves no window behind.
            windowManager.removeView(mView)
        } catch (e: Exception) {
            Log.e("hasPermissionForO e:", e.toString())
            return false
        }
        return true
    }
}
