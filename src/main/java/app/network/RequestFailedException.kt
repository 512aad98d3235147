package app.network

/** Marks a reply that failed, emitted as a value in place of the bean. */
class RequestFailedException : RuntimeException()
