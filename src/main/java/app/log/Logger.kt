/*
 * A single logging facade over android.util.Log. The many entry points differ only in priority;
 * all of them build the text the same way and obey one level switch.
 */
package app.log

import android.util.Log
import com.log.LogLevel

/**
 * The app's log: one tag, a message (or a throwable) and optional format arguments.
 * Every level name the code uses writes through android.util.Log.
 */
object Logger {
    private const val TAG = "Bribeza"

    /**
     * write compares level only to NONE, so any other value, FULL included, logs every call.
     */
    class Settings(var level: LogLevel)

    /**
     * Starts at FULL; settings() returns this object, so callers can change the level at runtime.
     */
    private val settings = Settings(LogLevel.FULL)

    @JvmStatic
    fun settings(): Settings = settings

    /**
     * Examples: ("id=%s", 5) gives "id=5"; ("count", 3) gives "count 3"; ("%d", "x") fails to
     * format and gives "%d x"; a null msg gives "null".
     */
    private fun text(msg: Any?, args: Array<out Any?>): String {
        // Any args after a throwable are dropped.
        if (msg is Throwable) return Log.getStackTraceString(msg)
        val s = msg.toString()
        if (args.isEmpty()) return s
        return if (msg is String && s.contains('%')) {
            try { String.format(s, *args) } catch (e: Exception) { s + " " + args.joinToString(" ") }
        } else s + " " + args.joinToString(" ")
    }

    private fun write(priority: Int, msg: Any?, args: Array<out Any?>) {
        if (settings.level == LogLevel.NONE) return
        Log.println(priority, TAG, text(msg, args))
    }

    /**
     * Priority is the only difference among these aliases; each one passes its args on as an
     * array.
     */
    @JvmStatic fun d(msg: Any?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun debug(msg: Any?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun logDebug(msg: Any?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun log(msg: Any?, vararg args: Any?) = write(Log.DEBUG, msg, args)
    @JvmStatic fun logVerbose(msg: Any?, vararg args: Any?) = write(Log.VERBOSE, msg, args)
    @JvmStatic fun i(msg: Any?, vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun info(msg: Any?, vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun logInfo(msg: Any?, vararg args: Any?) = write(Log.INFO, msg, args)
    @JvmStatic fun warn(msg: Any?, vararg args: Any?) = write(Log.WARN, msg, args)
    @JvmStatic fun logWarning(msg: Any?, vararg args: Any?) = write(Log.WARN, msg, args)
    @JvmStatic fun e(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun error(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun logError(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun exception(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun logThrowable(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)
    @JvmStatic fun printError(msg: Any?, vararg args: Any?) = write(Log.ERROR, msg, args)

    /** Logs a JSON text as it is. */
    @JvmStatic fun json(json: String?) = write(Log.DEBUG, json, emptyArray())
}
