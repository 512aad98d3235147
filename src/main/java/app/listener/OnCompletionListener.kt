/*
 * Single callback that receives the finished DownloadTask itself.
 */
package app.listener

import download.DownloadTask

/**
 * Told when a download task has finished, whether it succeeded or failed.
 */
interface OnCompletionListener {
    fun onCompletion(task: DownloadTask)
}
