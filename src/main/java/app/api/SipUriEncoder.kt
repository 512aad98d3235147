/*
 * Percent-encodes a string byte by byte for use as the user part of a SIP URI; for example,
 * encode("a b") gives "a%20b".
 */
package app.api

/**
 * Escapes the user part of a SIP URI (RFC 3261 "user" rule): unreserved and user-unreserved
 * characters stay, every other byte of its UTF-8 form becomes %XX.
 */
object SipUriEncoder {
    private const val KEEP = "-_.!~*'()&=+$,;?/"

    fun encode(user: String): String {
        val out = StringBuilder()
        for (b in user.toByteArray(Charsets.UTF_8)) {
            val c = b.toInt() and 0xff
            // The c < 0x80 check keeps non-ASCII letters out, so "é" (UTF-8 C3 A9) becomes
            // "%C3%A9".
            if (c < 0x80 && (Character.isLetterOrDigit(c) || KEEP.indexOf(c.toChar()) >= 0)) {
                out.append(c.toChar())
            } else {
                out.append('%').append(String.format("%02X", c))
            }
        }
        return out.toString()
    }
}
