package exception

/** The verification code was refused; the message is the server's. */
class SmsVerifyException(message: String) : RuntimeException(message)
