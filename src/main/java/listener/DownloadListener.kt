/*
 * Each of the two overrides forwards its arguments unchanged to an abstract method, so a subclass
 * implements only onFailure and onSuccess.
 */
package listener

import app.listener.OnDownloadingListener
import download.DownloadTask
import java.io.File

/**
 * Download listener with onSuccess/onFailure in place of the OnDownloadingListener names.
 */
abstract class DownloadListener : OnDownloadingListener {
    abstract fun onFailure(task: DownloadTask?, code: Int, msg: String)

    abstract fun onSuccess(task: DownloadTask?, outFile: File)

    override fun onDownloadFailed(task: DownloadTask, errorType: Int, msg: String) {
        // errorType is passed on as code, with no mapping or filtering.
        onFailure(task, errorType, msg)
    }

    override fun onDownloadSucceeded(task: DownloadTask, outFile: File) {
        onSuccess(task, outFile)
    }
}
