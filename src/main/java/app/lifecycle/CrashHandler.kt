/*
 * Registers itself as the process-wide default uncaught-exception handler when first created
 * through getInstance. Each crash is saved to settings as the message plus a few top stack frames,
 * and the exception is then handed to the handler that was installed before.
 */
package app.lifecycle

import app.message.UserSettingsPrefs
import com.bribeza.utils.FormatUtils

class CrashHandler : Thread.UncaughtExceptionHandler {
    companion object {
        private var instance: CrashHandler? = null
        /**
         * Double-checked lock so that only one instance, and therefore only one registration, is
         * made.
         */
        fun getInstance(): CrashHandler {
            if (instance == null) {
                synchronized(CrashHandler::class.java) {
                    if (instance == null) {
                        instance = CrashHandler()
                    }
                }
            }
            return instance!!
        }

        fun formatStackTrace(ex: Throwable): String {
            val traceElements = ex.stackTrace
            val maxLines = 6
            val lineCount = if (traceElements.size > maxLines) maxLines else traceElements.size
            val buffer = StringBuffer(if (FormatUtils.isEmpty(ex.message)) "" else ex.message!!)
            buffer.append("\n")
            // Indices run from 0 to lineCount, so at most seven frames are written. With 10
            // frames, indices 0 to 6 give 7 lines. With 3 frames, index 3 is skipped and 3 lines
            // remain. A null or empty message leaves the first line blank.
            for (i in lineCount downTo 0) {
                if (lineCount - i < traceElements.size) {
                    val output = String.format(
                        "%s.%s  (%s:%d)",
                        traceElements[lineCount - i].className,
                        traceElements[lineCount - i].methodName,
                        traceElements[lineCount - i].fileName,
                        traceElements[lineCount - i].lineNumber
                    )
                    buffer.append(output).append("\n")
                }
            }
            return buffer.toString()
        }
    }
    private var defaultHandler: Thread.UncaughtExceptionHandler?

    init {
        // The previous handler is captured before it is replaced, so the chain continues after
        // saving.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Saved before delegating, because the delegated handler may end the process.
        UserSettingsPrefs.saveAppCrash(formatStackTrace(e))
        defaultHandler?.uncaughtException(t, e)
    }

}
