/*
 * Holds the fixed inputs of one download, exposed only through getters: task id, source URL,
 * target file, a required progress listener and an optional completion listener.
 */
package app.download

import app.listener.OnCompletionListener
import app.listener.OnDownloadingListener
import java.io.File

/**
 * 下载请求
 */
class DownloadRequest(
    private val id: String,
    private val url: String,
    private val outFile: File,
    private val onDownloadingListener: OnDownloadingListener,
    private val completionListener: OnCompletionListener?,
) {

    fun getOutFile(): File = outFile

    fun getDownloadingListener(): OnDownloadingListener = onDownloadingListener

    fun getCompletionListener(): OnCompletionListener? = completionListener

    fun getTaskId(): String = id

    fun getUrl(): String = url
}
