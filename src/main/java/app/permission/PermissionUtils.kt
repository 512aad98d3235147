/*
 * Checks runtime permissions through ContextCompat and runs requests built with the fluent
 * Request. Request.start answers at once when nothing is missing or when no live FragmentActivity
 * is at hand. Otherwise it adds a RequestFragment that holds the Request and asks the system in
 * onCreate. When the result arrives, the fragment has the Request re-check and call back, then
 * removes itself.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runtime permissions: checks, and requests whose answer comes back to onGranted/onDenied
 * (through a headless fragment on the asking activity).
 */
object PermissionUtils {

    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean = isGranted(context, permission)

    @JvmStatic
    fun isPermissionGranted(context: Context, permission: String): Boolean = isGranted(context, permission)

    /** Denied, and the system will not show its prompt for it again. */
    @JvmStatic
    fun isAlwaysDenied(activity: Activity, permission: String): Boolean =
        !isGranted(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    @JvmStatic
    fun hasAlwaysDeniedPermission(activity: Activity, vararg permissions: String): Boolean =
        permissions.any { isAlwaysDenied(activity, it) }

    @JvmStatic
    fun with(context: Context): Options = Options(context)

    @JvmStatic
    fun permission(context: Context): Options = Options(context)

    class Options(private val context: Context) {
        // runtime and builder are the same; each returns a new, empty Request.
        fun runtime(): Request = Request(context)
        fun builder(): Request = Request(context)
    }

    class Request(private val context: Context) {
        private val permissions = ArrayList<String>()
        private var granted: ((List<String?>?) -> Unit)? = null
        private var denied: ((List<String?>?) -> Unit)? = null

        fun permission(permission: String): Request = apply { permissions.add(permission) }
        fun permission(permissions: Array<String>): Request = apply { this.permissions.addAll(permissions) }
        fun addPermission(permission: String): Request = apply { permissions.add(permission) }
        fun onGranted(action: (List<String?>?) -> Unit): Request = apply { granted = action }
        fun onDenied(action: (List<String?>?) -> Unit): Request = apply { denied = action }

        fun start() {
            // An empty permission list has nothing missing, so granted runs at once with that
            // empty list.
            val missing = permissions.filter { !isGranted(context, it) }
            if (missing.isEmpty()) {
                granted?.invoke(permissions)
                return
            }
            val activity = context as? FragmentActivity
            // A plain Context or a finishing activity cannot host the fragment, so the missing
            // permissions are reported denied without a prompt.
            if (activity == null || activity.isFinishing) {
                denied?.invoke(missing)
                return
            }
            val fragment = RequestFragment()
            fragment.request = this
            // commitAllowingStateLoss lets this run after the activity has saved its state instead
            // of throwing. The fragment keeps a live reference to this Request.
            activity.supportFragmentManager.beginTransaction().add(fragment, "permission-request").commitAllowingStateLoss()
        }

        internal fun permissions(): Array<String> = permissions.toTypedArray()

        internal fun answer() {
            val missing = permissions.filter { !isGranted(context, it) }
            // Reads the result again from the system instead of from grantResults. Granted gets
            // the full list, denied only the permissions still missing.
            if (missing.isEmpty()) granted?.invoke(permissions) else denied?.invoke(missing)
        }
    }

    class RequestFragment : Fragment() {
        internal var request: Request? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            val r = request
            // request is not saved with the fragment, so a fragment recreated by the system has
            // none and removes itself; that request's callbacks never run.
            if (r == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(r.permissions(), 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            request?.answer()
            request = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
