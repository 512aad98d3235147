/*
 * Singleton downloader that writes each URL into a file named by the caller's id plus the URL's
 * extension. It queues a DownloadTask on the configured executor and reports to the given
 * listener. The configuration comes from init, or is built from defaults the first time it is
 * needed. There is one instance per process, and it holds only the application context.
 */
package app.download

import android.content.Context
import app.listener.OnDownloadingListener
import callback.DownloadCallback
import download.DownloadTask
import listener.DownloadListener
import java.io.File

/**
 * The downloader: runs each download on the executor of its [DownloadConfig] and names the files
 * it writes after the download id.
 */
class HashUtils private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    /**
     * Volatile so that a config written by init, or by the lazy default, is visible to other
     * threads.
     */
    @Volatile
    private var config: DownloadConfig? = null

    fun init(config: DownloadConfig) {
        this.config = config
    }

    /**
     * The config given to [init], or a default one made for the app context.
     */
    private fun config(): DownloadConfig {
        // Double-checked: an unlocked read comes first, then a re-check under the lock, so
        // concurrent first calls build only one default.
        return config ?: synchronized(this) {
            config ?: DownloadConfig.Builder(appContext).build().also { config = it }
        }
    }

    /**
     * Downloads [url] into the "image" folder of the configured cache directory, where a sent
     * photo's compressed copy is moved (ApiRepository.sendMms) and the image preview looks; the
     * task starts in [status].
     */
    fun download(status: Int, id: String, url: String, callback: DownloadCallback) {
        // The !! throws if the config has no cache directory.
        start(status, File(config().cacheDir!!, "image"), id, url, callback)
    }

    /**
     * Downloads [url] into [dir].
     */
    fun download(dir: File, id: String, url: String, listener: DownloadListener) {
        start(TaskStatus.getWaitingStatus(), dir, id, url, listener)
    }

    private fun start(status: Int, dir: File, id: String, url: String, listener: OnDownloadingListener) {
        // The same id and extension map to one path, so repeat downloads target the same file.
        val request = DownloadRequest(id, url, File(dir, getFileName(url, id)), listener, null)
        // execute only queues the task, and the !! throws if the config holds no executor.
        config().executor!!.execute(DownloadTask(request, status))
    }

    companion object {
        @Volatile
        private var instance: HashUtils? = null

        @JvmStatic
        fun getInstance(context: Context): HashUtils {
            // Same double-checked pattern; the context from the first call is the one kept, and
            // later contexts are ignored.
            return instance ?: synchronized(this) {
                instance ?: HashUtils(context).also { instance = it }
            }
        }

        @JvmStatic
        fun with(context: Context): HashUtils = getInstance(context)

        @JvmStatic
        fun getManager(context: Context): HashUtils = getInstance(context)

        /**
         * The directory downloads go to when none is given; the downloader must have been
         * created (getInstance, with or getManager) first.
         */
        internal fun getDownloadDir(): File {
            return checkNotNull(instance) { "HashUtils is not created yet" }.config().cacheDir!!
        }

        /**
         * Same as [getFileName].
         */
        @JvmStatic
        fun hash(path: String, id: String): String = getFileName(path, id)

        /**
         * The file name for [path] stored under [id]: the id plus the extension of the path's
         * last segment, e.g. ("https://h/a/b.jpg?x=1", "123") gives "123.jpg".
         */
        @JvmStatic
        fun getFileName(path: String, id: String): String {
            val name = path.substringBefore('?').substringBefore('#').substringAfterLast('/')
            val dot = name.lastIndexOf('.')
            // dot > 0 rejects names like ".jpg", and the last test rejects a trailing dot;
            // "a.tar.gz" gives "123.gz" and "noext" gives "123".
            return if (dot > 0 && dot < name.length - 1) id + name.substring(dot) else id
        }
    }
}
