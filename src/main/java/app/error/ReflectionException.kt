/*
 * Wraps an IllegalAccessException as the cause of a general Exception.
 */
package app.error

class ReflectionException(cause: IllegalAccessException) : Exception(cause)
