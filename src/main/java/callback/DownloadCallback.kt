package callback

import app.listener.OnDownloadingListener

/**
 * Callback of HashUtils.download: reports the file written or the error.
 */
interface DownloadCallback : OnDownloadingListener
