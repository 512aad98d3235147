/*
 * Two outcome callbacks for one download; both receive the task, so one listener can serve several
 * downloads.
 */
package app.listener

import download.DownloadTask
import java.io.File

/**
 * Told how a download ended: the file it wrote, or the kind of error and a message.
 */
interface OnDownloadingListener {
    fun onDownloadFailed(task: DownloadTask, errorType: Int, msg: String)

    fun onDownloadSucceeded(task: DownloadTask, outFile: File)
}
