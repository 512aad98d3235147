/*
 * Works out how long an audio file plays, trying Android's metadata reader first and falling back
 * to reading a WAV header itself.
 */
package app.media

import android.media.MediaMetadataRetriever
import java.io.File
import java.io.RandomAccessFile

/**
 * Audio file facts for the recording list.
 */
object FileHelper {

    /**
     * The play length of the audio file in milliseconds: from the media metadata, else, for a PCM
     * WAV file, from its header (data bytes over bytes per second); 0 when it can't be read.
     */
    fun getDuration(path: String?): Long {
        val retriever = MediaMetadataRetriever()
        val fromMetadata = try {
            // A null or unreadable path throws here; the exception is caught, and the path goes to
            // the header fallback.
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: Exception) {
            null
        } finally {
            // Released on both paths.
            retriever.release()
        }
        return fromMetadata ?: wavDuration(path)
    }

    private fun wavDuration(path: String?): Long {
        if (path == null || !File(path).isFile) return 0L
        return try {
            RandomAccessFile(path, "r").use { file ->
                val header = ByteArray(44)
                if (file.read(header) < 44 || String(header, 0, 4, Charsets.US_ASCII) != "RIFF"
                    || String(header, 8, 4, Charsets.US_ASCII) != "WAVE") return 0L
                val byteRate = littleEndianInt(header, 28)
                // Treats everything after a 44-byte header as data: 32044 bytes at a byteRate of
                // 16000 gives 32000 * 1000 / 16000 = 2000 ms.
                if (byteRate <= 0) 0L else (file.length() - 44) * 1000L / byteRate
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Reads four bytes, low byte first, masking each so sign extension can't set high bits.
     */
    private fun littleEndianInt(b: ByteArray, at: Int): Int =
        (b[at].toInt() and 0xff) or ((b[at + 1].toInt() and 0xff) shl 8) or
            ((b[at + 2].toInt() and 0xff) shl 16) or ((b[at + 3].toInt() and 0xff) shl 24)
}
