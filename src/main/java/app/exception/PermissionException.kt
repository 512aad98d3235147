package app.exception

/** A call needs this permission, which the app does not hold. */
class PermissionException(val permission: String) : RuntimeException(permission)
