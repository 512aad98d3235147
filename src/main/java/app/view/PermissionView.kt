/*
 * View contract that shows named permissions and starts a permission request.
 */
package app.view

import app.base.MvpView

interface PermissionView: MvpView {
    fun showPermissions(permissions: Array<String>)
    fun requestPermissions()
}
