package app.exception

/** A call could not be started (no service, no account, no network, no number). */
class CallException(message: String) : RuntimeException(message)
