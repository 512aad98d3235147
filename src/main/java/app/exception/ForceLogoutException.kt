/*
 * Exception whose message is looked up from the string resource each time it is read.
 */
package app.exception

import com.blankj.utilcode.util.StringUtils

/** The handshake asks for a forced logout; the message is the string resource given. */
class ForceLogoutException(private val messageRes: Int) : RuntimeException() {
    override val message: String
        get() = StringUtils.getString(messageRes)
}
