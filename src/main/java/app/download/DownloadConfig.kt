/*
 * Builds the download settings: the executor that runs tasks and the directory for downloaded
 * files. Callers chain Builder setters and then call build, which fills in defaults before the
 * DownloadConfig constructor reads the executor and directory through the builder getters. With no
 * executor given, build creates a fixed-size ThreadPoolExecutor using the chosen thread count and
 * priority. With no directory given, resolveCacheDir picks one on external storage or falls back
 * to the internal cache.
 */
package app.download

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import app.log.Logger
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载配置
 */
class DownloadConfig(builder: Builder) {

    // 临时存放下载文件的目录
    val cacheDir: File?
    // 任务执行器，如果不设置，这里会赋予一个默认的 ThreadPoolExecutor。
    val executor: Executor?
    
    init {
        builder.getAppContext()
        executor = builder.getExecutor()
        builder.isExecutorSet()
        val upToDateCacheDir = builder.getCacheDir()
        cacheDir = upToDateCacheDir
    }

    /**
     * Keeps the application context of the given Context rather than the Context itself.
     */
    class Builder(context: Context) {
        
        // 任务执行器，如果不设置，这里会赋予一个默认的 ThreadPoolExecutor。
        private var executor: Executor? = null
        // 是否设置任务执行器
        private var executorSet: Boolean = false
        // 线程执行器 - 默认线程数
        private var threadCount: Int = DEFAULT_THREAD_COUNT
        // 线程执行器 - 线程优先级
        private var priority: Int = DEFAULT_PRIORITY
        // 下载目录，未设置时使用 resolveCacheDir 得到的目录。
        private var cacheDir: File? = null
        // app context对象
        private val appContext: Context

        /**
         * Becomes both core and maximum pool size, but only when build creates the default pool;
         * once an executor is set, the value is stored and ignored and a log line is written.
         */
        fun setThreadCount(threadCount: Int): Builder {
            if (this.executor != null) {
                Logger.log("Call this no use because taskExecutor is not null.")
            }
            this.threadCount = threadCount
            return this
        }

        fun setExecutor(executor: Executor): Builder {
            this.executor = executor
            return this
        }

        /**
         * Clamps into Thread.MIN_PRIORITY to Thread.MAX_PRIORITY, so 15 becomes 10 and 0 becomes
         * 1; like the thread count, it only reaches the default pool.
         */
        fun setPriority(priority: Int): Builder {
            if (this.executor != null) {
                Logger.log("Call this no use because taskExecutor is not null.")
            }
            if (priority < Thread.MIN_PRIORITY) {
                this.priority = Thread.MIN_PRIORITY
            } else if (priority > Thread.MAX_PRIORITY) {
                this.priority = Thread.MAX_PRIORITY
            } else {
                this.priority = priority
            }
            return this
        }

        fun setCacheDir(dir: File): Builder {
            this.cacheDir = dir
            return this
        }

        fun build(): DownloadConfig {
            // Must run before the constructor reads the getters, or executor and cacheDir could
            // still be null.
            initDefaults()
            return DownloadConfig(this)
        }

        private fun initDefaults() {
            if (this.executor == null) {
                val taskQueue = LinkedBlockingDeque<Runnable>()
                val priorityThreadFactory = PriorityThreadFactory(priority)
                // Core and maximum sizes are equal and the queue is unbounded, so the pool keeps
                // threadCount threads and extra tasks wait in the queue.
                this.executor = ThreadPoolExecutor(
                    threadCount,
                    threadCount,
                    30,
                    TimeUnit.MILLISECONDS,
                    taskQueue,
                    priorityThreadFactory
                )
            } else {
                // provide executor
                executorSet = true
            }
            if (cacheDir == null) {
                // resolveCacheDir treats this relative path as a subdirectory of the external
                // storage root.
                cacheDir = resolveCacheDir(appContext, "Textr${File.separator}Download${File.separator}File")
            }
        }

        fun getAppContext(): Context = appContext

        fun getExecutor(): Executor? = executor

        fun isExecutorSet(): Boolean = executorSet

        fun getCacheDir(): File? = cacheDir

        init {
            this.appContext = context.applicationContext
        }
        
        companion object Companion {
            private const val DEFAULT_THREAD_COUNT: Int = 3
            private const val DEFAULT_PRIORITY: Int = 4
            /**
             * Uses the external directory only if storage is mounted, WRITE_EXTERNAL_STORAGE is
             * granted, and the directory exists or mkdir creates it; otherwise it returns the
             * internal cache directory.
             */
            fun resolveCacheDir(context: Context, cacheDir: String): File {
                //如果有外部存储空间，则使用
                val file = if ("mounted" == Environment.getExternalStorageState() && hasWritePermission(context)) {
                    File(Environment.getExternalStorageDirectory(), cacheDir)
                } else {
                    null
                }
                // mkdir creates only the last path element, so if any parent folder is missing,
                // the internal cache is used.
                if (file != null && (file.exists() || file.mkdir())) {
                    return file
                }
                //如果没有外部存储空间，则使用内部的专用存储空间
                return context.cacheDir
            }

            private fun hasWritePermission(context: Context): Boolean {
                return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
            }
            /**
             * Names threads file-N-thread-M, where N counts factories in the process and M counts
             * threads of this factory, so the second factory's first thread is file-2-thread-1.
             */
            class PriorityThreadFactory(private val priority: Int) : ThreadFactory {
                private val namePrefix: String
                private val threadGroup: ThreadGroup
                private val threadNumber = AtomicInteger(1)

                init {
                    threadGroup = Thread.currentThread().threadGroup
                    namePrefix = "file-" + poolNumber.getAndIncrement() + "-thread-"
                }

                override fun newThread(r: Runnable): Thread {
                    val thread = Thread(threadGroup, r, namePrefix + threadNumber.getAndIncrement())
                    thread.priority = priority
                    // 确保不是守护线程
                    if (thread.isDaemon) {
                        thread.isDaemon = false
                    }
                    return thread
                }
                companion object Companion {
                    private val poolNumber = AtomicInteger(1)
                }
            }
        }
    }
}
