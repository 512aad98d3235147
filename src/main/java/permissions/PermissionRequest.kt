/*
 * Registers a one-shot local receiver and then starts BridgeActivity by class name; the listener
 * gets the result only through that broadcast.
 */
package permissions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import listener.PermissionListener

/**
 * Asks for the background-start permission through BridgeActivity, which broadcasts locally
 * whether it was granted ("allowed_permisstion") or not ("fail_permisstion").
 */
class PermissionRequest {

    fun request(context: Context, listener: PermissionListener) {
        val manager = LocalBroadcastManager.getInstance(context)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // Unregistering first makes the receiver one-shot, so a second broadcast for this
                // request reaches no listener.
                manager.unregisterReceiver(this)
                // The filter admits only the two actions, so any action other than the allowed one
                // is reported as denied.
                if (intent.action == ACTION_ALLOWED) listener.onGranted() else listener.onDenied()
            }
        }
        val filter = IntentFilter()
        filter.addAction(ACTION_ALLOWED)
        filter.addAction(ACTION_FAILED)
        // The receiver is registered before the activity starts, so a broadcast sent right away is
        // not missed.
        manager.registerReceiver(receiver, filter)
        try {
            val intent = Intent().setClassName(context, "com.bribeza.miuibgstart.bridge.BridgeActivity")
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // If the start throws, for example because the activity is not found, the receiver is
            // removed and the listener gets cancel instead of a result.
            manager.unregisterReceiver(receiver)
            listener.cancel()
        }
    }

    companion object {
        private const val ACTION_ALLOWED = "allowed_permisstion"
        private const val ACTION_FAILED = "fail_permisstion"
    }
}
