/*
 * Computes request signatures with one shared HMAC-SHA256 Signer keyed by a fixed constant.
 */
package app.network

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs request parameters that the server checks against tampering (the captcha image URL):
 * [signer] turns the query string into the value of its "sign" parameter.
 */
class SignInterceptor {

    /** The hex HMAC-SHA256 of a message under the key [key]. */
    class Signer(private val key: String) {
        fun sign(message: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            // Builds a fresh Mac per call, so concurrent calls share no Mac state. Each byte
            // prints as two lower-case hex digits, giving 64 characters.
            return mac.doFinal(message.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        }
    }

    companion object {
        private const val SIGN_KEY = "bribeza-app-sign"

        val signer: Signer = Signer(SIGN_KEY)
    }
}
