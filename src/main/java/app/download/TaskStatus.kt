/*
 * Provides the same waiting 0, running 1 and done 2 codes as DownloadStatus, plus a default
 * download directory.
 */
package app.download

internal class TaskStatus {
    companion object {
        private const val STATUS_WAITING = 0
        private const val STATUS_RUNNING = 1
        private const val STATUS_DONE = 2
        fun getWaitingStatus(): Int {
            return STATUS_WAITING
        }

        fun getDoneStatus(): Int {
            return STATUS_DONE
        }

        fun getRunningStatus(): Int {
            return STATUS_RUNNING
        }

        /**
         * The directory downloads go to when the caller names none.
         */
        fun getDownloadDir(): java.io.File {
            // Returns whatever directory HashUtils gives, unchanged.
            return HashUtils.getDownloadDir()
        }
    }
}
