/*
 * Maps each permission id to its label, keeping the input's order and length.
 */
package permission

import android.content.Context
import android.content.pm.PackageManager

/** The names the system shows for permissions, in the order asked; an unknown one keeps its id. */
object PermissionLabels {
    @JvmStatic
    fun getLabels(context: Context, vararg permissions: String): List<String> {
        val pm = context.packageManager
        return permissions.map {
            try {
                // loadLabel reads the label from the resources of the package that defines the
                // permission.
                pm.getPermissionInfo(it, 0).loadLabel(pm).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                it
            }
        }
    }
}
