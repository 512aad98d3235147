/*
 * message overrides Throwable's, so getMessage returns the same non-null text; messageId is the
 * only mutable field and stays empty until assigned.
 */
package exception

/**
 * The sender ran into the SMS limit and must verify: the message to show, the sending number, the
 * server's code, and the id of the local message that was not sent (set by the sender).
 */
class SmsLimitException(override val message: String, val from: String, val code: Int) : RuntimeException(message) {
    var messageId: String = ""
}
