/*
 * Exception that carries an upgrade link; its message is resolved from the resource on each read,
 * not when the exception is built.
 */
package app.exception

import com.blankj.utilcode.util.StringUtils

/** The handshake asks for a forced upgrade: the message resource and the link to the new version. */
class UpgradeRequiredException(private val messageRes: Int, val upGradeLink: String) : RuntimeException() {
    override val message: String
        get() = StringUtils.getString(messageRes)
}
