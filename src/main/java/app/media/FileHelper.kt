package app.media

import android.media.MediaMetadataRetriever

/**
 * Audio file facts for the recording list.
 */
object FileHelper {

    /** The play length of the audio file in milliseconds, or 0 when it can't be read. */
    fun getDuration(path: String?): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }
}
