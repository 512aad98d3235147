/*
 * Chooses the vendor permission editor when the device resolves it, and otherwise the system's app
 * details screen, then starts that screen for a result.
 */
package permissions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the system screen where the user grants this app's other permissions (MIUI's permission
 * editor, else the app's settings page); the activity gets the answer in onActivityResult.
 */
class PermissionRequester(private val activity: Activity) {

    fun requestPermission(requestCode: Int) {
        val miui = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            .putExtra("extra_pkgname", activity.packageName)
        // resolveActivity returns null when no installed app provides that explicit component,
        // which sends such devices to settings; the package: URI opens this app's own details
        // page.
        val intent = if (miui.resolveActivity(activity.packageManager) != null) miui
        else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}
