/*
 * Passes the link to the callback in two steps: onOpen always gets it, with the activity or null,
 * and onLinkOpen gets it only when the activity is a BaseActivity.
 */
package link

import android.app.Activity
import android.net.Uri
import com.bribeza.base.BaseActivity

/**
 * Opens a payment or web link for an activity. The page itself is shown by the caller's
 * callback (the in-app WebView), which gets the activity and the link.
 */
object LinkOpener {

    /**
     * Both methods have empty defaults, so an implementer overrides only the one it needs.
     */
    interface LinkOpenCallback {
        fun onOpen(activity: BaseActivity?, uri: Uri?) {}
        fun onLinkOpen(hostActivity: BaseActivity, linkUri: Uri) {}
    }

    @JvmStatic
    fun open(activity: Activity, title: String?, uri: Uri, callback: LinkOpenCallback) {
        // A safe cast: any other activity gives null instead of throwing.
        val host = activity as? BaseActivity
        callback.onOpen(host, uri)
        if (host != null) callback.onLinkOpen(host, uri)
    }
}
