/*
 * run marks the task running. It then either reports an existing file at once, or streams the url
 * into a temporary file and renames that file into place. Every outcome passes through finish,
 * which marks the task done and posts the listener call, then the completion callback, to the main
 * thread.
 */
package download

import android.os.Handler
import android.os.Looper
import app.download.DownloadRequest
import app.download.TaskStatus
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the url of a [DownloadRequest] into its out file and reports the result on the main
 * thread. A file that is already there counts as downloaded.
 */
class DownloadTask(val request: DownloadRequest, @Volatile var status: Int) : Runnable {

    override fun run() {
        status = TaskStatus.getRunningStatus()
        val outFile = request.getOutFile()
        if (outFile.exists()) {
            finish { request.getDownloadingListener().onDownloadSucceeded(this, outFile) }
            return
        }
        // The thread id in the name keeps tasks on different threads from sharing one temporary
        // file, and a partial download never sits under the real name.
        val tmpFile = File(outFile.parentFile, outFile.name + "." + Thread.currentThread().id + ".tmp")
        try {
            outFile.parentFile?.mkdirs()
            val connection = URL(request.getUrl()).openConnection()
            // Only HTTP connections are checked. A non-2xx code such as 404 is reported as
            // ERROR_HTTP with the text HTTP 404, and nothing is written.
            if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
                val code = connection.responseCode
                connection.disconnect()
                finish { request.getDownloadingListener().onDownloadFailed(this, ERROR_HTTP, "HTTP $code") }
                return
            }
            connection.getInputStream().use { input ->
                tmpFile.outputStream().use { output -> input.copyTo(output) }
            }
            // renameTo can fail when another task has already moved its copy into place; an
            // existing outFile then still counts as success.
            if (!tmpFile.renameTo(outFile) && !outFile.exists()) {
                throw IOException("Cannot move the download to $outFile")
            }
            finish { request.getDownloadingListener().onDownloadSucceeded(this, outFile) }
        } catch (e: IOException) {
            tmpFile.delete()
            finish { request.getDownloadingListener().onDownloadFailed(this, ERROR_IO, e.message ?: e.toString()) }
        }
    }

    private fun finish(report: () -> Unit) {
        status = TaskStatus.getDoneStatus()
        mainHandler.post {
            report()
            request.getCompletionListener()?.onCompletion(this)
        }
    }

    companion object {
        /** The server answered with a status other than 2xx. */
        const val ERROR_HTTP = 1
        /** Reading the url or writing the file failed. */
        const val ERROR_IO = 2

        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
