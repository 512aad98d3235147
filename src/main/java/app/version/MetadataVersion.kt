/*
 * Holds a sequence of metadata version numbers and checks them against CURRENT_VERSION 1.0.7
 * through VersionBase's compatibility rule; readVersion builds one from a stream.
 */
package app.version

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import versioning.VersionBase

class MetadataVersion(vararg numbers: Int) : VersionBase(*numbers) {

    fun isCompatible(): Boolean {
        return isCompatibleWith(CURRENT_VERSION)
    }

    companion object {
        @JvmField
        val CURRENT_VERSION = MetadataVersion(1, 0, 7)

        init {
            // An empty version is built here and not kept
            MetadataVersion()
        }

        /**
         * Reads a big-endian int count, then that many ints; a count of zero or less gives an
         * empty version, and a short stream throws EOFException.
         */
        @Throws(IOException::class) fun readVersion(stream: InputStream): MetadataVersion {
            val dataInput = DataInputStream(stream)
            val numbers = (1..dataInput.readInt()).map { dataInput.readInt() }.toIntArray()
            return MetadataVersion(*numbers)
        }
    }
}
