package exception

/** No network was available for a request. */
class ConnectionException : RuntimeException()
