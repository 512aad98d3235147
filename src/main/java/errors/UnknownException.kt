package errors

/** A request failed for a reason the app cannot tell. */
class UnknownException : RuntimeException()
