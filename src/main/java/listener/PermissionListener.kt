/*
 * PermissionRequest calls at most one of these for each request.
 */
package listener

/** The answer to a permission request: granted, denied, or the request cancelled. */
interface PermissionListener {
    fun onGranted()
    fun onDenied()
    fun cancel()
}
