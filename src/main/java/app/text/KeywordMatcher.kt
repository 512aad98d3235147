/*
 * Wraps Android's TextUtils.isEmpty and Kotlin's isBlank as static helpers callable from Java.
 */
package app.text

import android.text.TextUtils

/**
 * Tells whether a text carries anything: a search keyword, a message body, a value read from a
 * cursor. Empty means null or "", blank also counts whitespace only.
 */
object KeywordMatcher {
    @JvmStatic fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)
    @JvmStatic fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
    /**
     * These three only test for non-empty text, so a lone space passes.
     */
    @JvmStatic fun isKeyword(text: CharSequence?): Boolean = !isEmpty(text)
    @JvmStatic fun matches(text: CharSequence?): Boolean = !isEmpty(text)
    @JvmStatic fun isValid(text: CharSequence?): Boolean = !isEmpty(text)
}
