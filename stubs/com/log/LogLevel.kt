// Stand-in for the unserved logging library's com.log.LogLevel (not on Maven Central):
// the log levels the app's Logger settings take.
package com.log

enum class LogLevel { FULL, NONE }
