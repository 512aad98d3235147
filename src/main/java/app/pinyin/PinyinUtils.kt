/*
 * Converts Chinese text to pinyin one character at a time through a single shared Converter and
 * reports the locale's language; the companion forwards to that instance.
 */
package app.pinyin

import android.content.Context
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.util.Locale

/**
 * Chinese-to-pinyin conversion for sort keys and list headers (pinyin4j), and the language of
 * the current locale. Pinyin comes upper-case without tones; other characters stay as they are.
 */
class PinyinUtils {

    class Converter {
        @Volatile
        private var ready = false
        private val format = HanyuPinyinOutputFormat().apply {
            caseType = HanyuPinyinCaseType.UPPERCASE
            toneType = HanyuPinyinToneType.WITHOUT_TONE
        }

        fun init(context: Context) {
            // Only sets the flag; the context is not used.
            ready = true
        }

        fun isReady(): Boolean = ready

        /**
         * Covers the basic CJK Unified Ideographs block up to U+9FA5 and Extension A; characters
         * of other CJK blocks pass through unchanged.
         */
        fun isChinese(c: Char): Boolean = c in '\u4e00'..'\u9fa5' || c in '\u3400'..'\u4dbf'

        fun isLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

        fun toPinyin(c: Char): String {
            if (!isChinese(c)) return c.toString()
            val all = try {
                PinyinHelper.toHanyuPinyinStringArray(c, format)
            } catch (e: Exception) {
                null
            }
            // A character with several readings keeps only pinyin4j's first one, and a failed or
            // empty lookup keeps the character. Example: "王a" becomes "WANGa".
            return if (all.isNullOrEmpty()) c.toString() else all[0]
        }

        fun toPinyin(text: String): String {
            val sb = StringBuilder()
            for (c in text) sb.append(toPinyin(c))
            return sb.toString()
        }

        fun languageTag(): String {
            val locale = Locale.getDefault()
            // Gives "zh-CN" for Chinese in China and just "en" when the locale has no country.
            return if (locale.country.isEmpty()) locale.language else locale.language + "-" + locale.country
        }
    }

    companion object {
        @JvmField
        val converter = Converter()

        @JvmStatic fun init(context: Context) = converter.init(context)
        @JvmStatic fun isChinese(c: Char): Boolean = converter.isChinese(c)
        @JvmStatic fun toPinyin(text: String): String = converter.toPinyin(text)
        @JvmStatic fun languageTag(): String = converter.languageTag()
        @JvmStatic fun isChineseLocale(): Boolean = Locale.getDefault().language == "zh"
    }
}
