/*
 * Stateless helpers: regex checks on numeric text, fixed-decimal number formatting, conversions
 * between millisecond times and several date-text patterns, duration text, and key strings for
 * call and record logs. All three duration formatters start from formatClock and then drop and
 * unpad its fields, so a change to formatClock's output changes all of them. Date helpers create a
 * new SimpleDateFormat on each call, while the four DecimalFormat fields are created once in the
 * companion and shared. The key builders read the current user, saved settings and network type at
 * the moment they are called.
 */
package com.bribeza.utils

import app.log.Logger
import android.os.Environment
import android.text.TextUtils
import app.message.SystemInfoPrefs
import app.message.UserSettingsPrefs
import com.google.gson.Gson
import com.bribeza.init.TextrApplication
import com.bribeza.R
import app.pinyin.PinyinUtils
import java.io.File
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class FormatUtils {
    companion object {
        /**
         * US symbols keep "." as the decimal separator on every device locale, and the "##0"
         * integer part always prints at least one digit, so 0.5f gives "0.50" with the two-decimal
         * format.
         */
        private val oneDecimalFormat = DecimalFormat("##0.0", DecimalFormatSymbols(Locale.US))
        private val twoDecimalFormat = DecimalFormat("##0.00", DecimalFormatSymbols(Locale.US))
        private val fourDecimalFormat = DecimalFormat("##0.0000", DecimalFormatSymbols(Locale.US))
        private val fiveDecimalFormat = DecimalFormat("##0.00000", DecimalFormatSymbols(Locale.US))

        /**
         * 是否为数字字符串
         * 允许正负整数
         * @param str
         * @return 是数字 true, 不是数字false
         */
        fun isInteger(str: String) = Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches()

        /**
         * 判断是否数字
         * 正负小数/整数均可
         * @param str
         * @return
         */
        fun isDecimal(str: String): Boolean {
            // The character class allows dots anywhere and the run may be empty, so "", "+" and
            // ".5" all match.
            val regex = "^[-\\+]?[.\\d]*$"
            val pattern = Pattern.compile(regex)
            val isNum = pattern.matcher(str)
            return isNum.matches()
        }

        fun isEmpty(text: CharSequence?): Boolean {
            // Whitespace-only text also counts as empty.
            return text == null || text.trim() == ""
        }

        fun isNotEmpty(text: CharSequence?) = !isEmpty(text)

        /**
         * Parses the ISO-like text in the default time zone, even though it ends in 'Z'. The local
         * zone and DST offset is then subtracted, and the result is formatted with the same
         * pattern. In a UTC+8 zone, "…T12:00:00.000Z" comes back as "…T04:00:00.000Z".
         */
        fun toLocalTimeString(t: String): String {
            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            var d: Date? = null
            try {
                d = df.parse(t)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // If parsing failed, the exception is only printed and d stays null, so the !! throws
            // a NullPointerException here.
            var millSec = d!!.time
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = millSec
            // ZONE_OFFSET and DST_OFFSET are in milliseconds, so adding their negated sum moves
            // the instant back by the local offset.
            calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)))
            return df.format(Date(calendar.timeInMillis))
        }


        fun buildCallLogKey(sessionId: String?, telCode: String, sourceTel: String?,
                            destTel: String, countryName: String, destCountry: String,
                            callType: String): String {
            // Returns "" unless sessionId is non-empty. Otherwise the fields are destTel,
            // sourceTel, the upper-cased destination short name, callPin, callType, network type,
            // telCode joined directly to sessionId with no separator, and "P" plus the upper-cased
            // country short name, all separated by "_".
            return if (sessionId?.isNotEmpty() == true)
                "${destTel}_$sourceTel" + "_${CountryUtils.normalizeShortName(destCountry).uppercase(Locale.getDefault())}" +
                        "_${TextrApplication.getInstance().userSessionManager.currentUser.callPin}" + "_$callType" + "_${NetworkStateHelper.getNetworkType()}" +
                        "_${telCode}$sessionId" + "_P${CountryUtils.normalizeShortName(countryName).uppercase(Locale.getDefault())}" else ""
        }


        /**
         * Key format:
         * telCode_number_selectedCountry_callPin_typeCode_network_sourceNumber_R + COUNTRYCODE
         * or, when anonymous or without a source number:
         * telCode_number_selectedCountry_callPin_typeCode_network_NO_R + COUNTRYCODE
         */
        fun buildRecordKey(telCode: String, number: String, sourceNumber: String, type: Int): String {
            // Returns "" when number is empty. The selected country comes from the saved user
            // settings and the trailing country code comes from the saved system info, both
            // upper-cased in the default locale.
            val myCountry = UserSettingsPrefs.getUserSettingsInfo()
            val mySystemInfo = SystemInfoPrefs.getSystemInfo()
            val selectedCountry = CountryUtils.normalizeShortName(myCountry.MY_SELECT_COUNTRY)
            return if (number.isNotEmpty()) {
                // Type 114 maps to "S", 116 maps to "P", and any other value maps to "V".
                val typeCode = when (type) {
                    114 -> "S"
                    116 -> "P"
                    else -> "V"
                }
                // The source number is included only when anonymity is off and the source number
                // is not blank; otherwise the literal "NO" takes its place before "_R".
                if (!myCountry.SET_ANONYMOUS && isNotEmpty(sourceNumber)) {
                    telCode + "_" + number + "_" + selectedCountry.uppercase(Locale.getDefault()) +
                            "_" + TextrApplication.getInstance().userSessionManager.currentUser.callPin + "_" + typeCode +
                            "_" + NetworkStateHelper.getNetworkType() + "_" +
                            sourceNumber + "_R" + mySystemInfo.COUNTRYCODE.uppercase(Locale.getDefault())
                } else
                    telCode + "_" + number + "_" + selectedCountry.uppercase(Locale.getDefault()) +
                            "_" + TextrApplication.getInstance().userSessionManager.currentUser.callPin + "_" + typeCode +
                            "_" + NetworkStateHelper.getNetworkType() + "_" +
                            "NO_R" + mySystemInfo.COUNTRYCODE.uppercase(Locale.getDefault())
            } else ""
        }


        // java object to json string.
        fun <T : Any> toJson(t: T) = Gson().toJson(t)

        /**
         * Empty input gives 0. Otherwise the text is parsed in the default time zone, first as
         * "yyyy-MM-dd HH:mm:ss" and then as the ISO pattern; a failure of the second parse is not
         * caught and reaches the caller.
         */
        fun parseDateToMillis(date: String): Long {
            Logger.log("date: $date")
            return if (TextUtils.isEmpty(date))
                0L
            else
                try {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    simpleDateFormat.parse(date).time
                } catch (e: Throwable) {
                    // Catching Throwable also covers a null result from the first parse, because
                    // calling .time on it throws before the fallback runs.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                    simpleDateFormat.parse(date).time
                }
        }


        /**
         * Reads ISO text as UTC and renders it as local "yyyy-MM-dd HH:mm:ss". Empty input, or any
         * failure caught by the outer try, gives "".
         */
        fun utcToLocalString(utcTime: String): String {
            return try {
                if (TextUtils.isEmpty(utcTime))
                    ""
                else {
                    var utcDate: Date? = null

                    //create a date from a true UTC time
                    val utcSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                    utcSdf.timeZone = TimeZone.getTimeZone("UTC")
                    try {
                        utcDate = utcSdf.parse(utcTime)
                    } catch (e: Exception) {
                        // This fallback pattern has no time zone set, so it parses in the default
                        // zone, and the text comes back unchanged apart from its layout.
                        val simpgleSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        try {
                            utcDate = simpgleSdf.parse(utcTime)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                    val localSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    localSdf.timeZone = TimeZone.getDefault()
                    // If neither pattern parsed, utcDate is null, the !! throws, and the outer
                    // catch returns "".
                    localSdf.format(utcDate!!.time)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        fun decodeUtf8(src: String): String {
            return decodeUrl(src, "utf-8")
        }

        //慎用,decode会把+转成空格
        fun decodeUrl(src: String, charset: String): String {
            // If decoding throws, the input is returned as it was.
            var result = src
            try {
                result = URLDecoder.decode(src, charset)
            } catch (e: Exception) {
            }
            return result
        }


        // 格式化为两位小数: 0.00
        fun formatTwoDecimals(value: Float): String = twoDecimalFormat.format(value)

        /**
         * Blank input gives "0.00", and text that fails isDecimal is formatted as 0, so "abc" also
         * gives "0.00"; the four- and five-decimal variants below follow the same rules.
         */
        fun formatTwoDecimalsFromString(value: String) = if (isEmpty(value)) "0.00" else (if (FormatUtils.isDecimal(value)) formatTwoDecimals(value.toFloat()) else formatTwoDecimals(0f))

        // 格式化为4位小数: 格式化为4位小数: 0.0000
        fun formatFourDecimals(value: Float): String = fourDecimalFormat.format(value)

        fun formatFourDecimalsFromString(value: String) = if (isEmpty(value)) "0.0000" else (if (FormatUtils.isDecimal(value)) formatFourDecimals(value.toFloat()) else formatFourDecimals(0f))

        // 格式化为五位小数: 格式化为五位小数: 0.00000
        fun formatFiveDecimals(value: Float): String = fiveDecimalFormat.format(value)

        fun formatFiveDecimalsFromString(value: String) = if (isEmpty(value)) "0.00000" else (if (FormatUtils.isDecimal(value)) formatFiveDecimals(value.toFloat()) else formatFiveDecimals(0f))

        /**
         * 时间戳时分秒
         * millis 毫秒
         */
        fun formatDurationWithSeconds(millis: Long): String {
            // Example: 3,725,000 ms gives "01:02:05" from formatClock, then ["1","2","5"], which
            // is rendered as hours, minutes and seconds. 5,000 ms gives "00:05", the leading "00"
            // is dropped, and only seconds remain.
            val clock = formatClock(millis)
            val split = clock.split(":").toMutableList()
            var splitSize = split.size
            var i = 0
            while (i < splitSize) {
                // Drops "00" only while it is the first field and at least one field would remain,
                // so 0 ms ("00:00") keeps a single "00" and prints 0 seconds.
                if (split[i] == "00" && i == 0 && splitSize > 1) {
                    split.removeAt(i)
                    splitSize--
                    continue
                }
                // Removes the zero padding by keeping the second character, for example "05"
                // becomes "5"; this assumes a two-character field below 10, which formatClock
                // always produces.
                if (split[i].toInt() < 10) {
                    split[i] = split[i].get(1).toString()
                }
                i++
            }
            // English output gets "(s)" after each unit, while a Chinese locale gets no suffix.
            val plural = if (PinyinUtils.isChineseLocale()) "" else "(s)"
            return when {
                split.size == 3 -> split[0] + " " + ResourceUtils.loadString(R.string.hour) + plural + ", " + split[1] + " " + ResourceUtils.loadString(R.string.min) + plural + ", " + split[2] + " " + ResourceUtils.loadString(R.string.sec) + plural
                split.size == 2 -> split[0] + " " + ResourceUtils.loadString(R.string.min) + plural + ", " + split[1] + " " + ResourceUtils.loadString(R.string.sec) + plural
                split.size == 1 -> split[0] + " " + ResourceUtils.loadString(R.string.sec) + plural
                else -> ""
            }
        }

        /**
         * 时分
         * millis 毫秒
         */
        fun formatDurationHoursMinutes(millis: Long): String {
            // Same field stripping as formatDurationWithSeconds, but seconds are dropped from the
            // output. One hour, two minutes gives hours and minutes; under an hour gives only the
            // minute count.
            val clock = formatClock(millis)
            val split = clock.split(":").toMutableList()
            var splitSize = split.size
            var i = 0
            while (i < splitSize) {
                if (split[i] == "00" && i == 0 && splitSize > 1) {
                    split.removeAt(i)
                    splitSize--
                    continue
                }
                if (split[i].toInt() < 10) {
                    split[i] = split[i].get(1).toString()
                }
                i++
            }
            val plural = if (PinyinUtils.isChineseLocale()) "" else "(s)"
            return when {
                split.size == 3 -> split[0] + " " + ResourceUtils.loadString(R.string.hour) + plural + ", " + split[1] + " " + ResourceUtils.loadString(R.string.min) + plural
                split.size == 2 -> split[0] + " " + ResourceUtils.loadString(R.string.min) + plural
                // A single field is left only when the minutes were "00", so anything under a
                // minute prints as 0 minutes.
                split.size == 1 -> "0 " + ResourceUtils.loadString(R.string.min) + plural
                else -> ""
            }
        }

        /**
         * 时分秒
         * millis 毫秒
         */
        fun formatDurationMinutesSeconds(millis: Long): String {
            // Same logic as formatDurationWithSeconds, except that it uses the minute and
            // unit_second string resources instead of min and sec.
            val clock = formatClock(millis)
            val split = clock.split(":").toMutableList()
            var splitSize = split.size
            var i = 0
            while (i < splitSize) {
                if (split[i] == "00" && i == 0 && splitSize > 1) {
                    split.removeAt(i)
                    splitSize--
                    continue
                }
                if (split[i].toInt() < 10) {
                    split[i] = split[i].get(1).toString()
                }
                i++
            }
            val plural = if (PinyinUtils.isChineseLocale()) "" else "(s)"
            return when {
                split.size == 3 -> split[0] + " " + ResourceUtils.loadString(R.string.hour) + plural + ", " + split[1] + " " + ResourceUtils.loadString(R.string.minute) + plural + ", " + split[2] + " " + ResourceUtils.loadString(R.string.unit_second) + plural
                split.size == 2 -> split[0] + " " + ResourceUtils.loadString(R.string.minute) + plural + ", " + split[1] + " " + ResourceUtils.loadString(R.string.unit_second) + plural
                split.size == 1 -> split[0] + " " + ResourceUtils.loadString(R.string.unit_second) + plural
                else -> ""
            }
        }

        /**
         * 格式化为标准时钟时间
         * millisecond 毫秒
         * 转换示例 [hh]:mm:ss
         * hours Long
         */
        fun formatClock(millisecond: Long): String {
            // Example: 3,725,000 ms gives 3725 s, 1 hour, 125 s left over, 2 minutes and 5
            // seconds, so the result is "01:02:05". Below an hour the result is "mm:ss", and 100
            // hours or more prints three or more hour digits.
            val totalSeconds = millisecond / 1000
            val hours = totalSeconds / (60 * 60)  //更具秒数求出小时
            val divisorSeconds = totalSeconds % (60 * 60)
            var minute = divisorSeconds / 60   //根据秒数求出某分有多少
            var second = totalSeconds % 60      //根据秒数求出某秒有多少
            var hoursStr = hours.toString()
            var minuteStr = minute.toString()
            var secondStr = second.toString()
            // When hours is 0 the hour field is left out completely, rather than printed as "00".
            if (hours > 0L) {
                if (hours < 10)
                    hoursStr = "0$hoursStr"
            } else
                hoursStr = ""
            if (minute < 10) minuteStr = "0$minuteStr"
            if (second < 10) secondStr = "0$secondStr"
            return if (isEmpty(hoursStr)) "$minuteStr:$secondStr" else "$hoursStr:$minuteStr:$secondStr"
        }


        /**
         * 智能格式化时间
         * 日内: 13:10
         * 日外: 12-12
         */
        fun formatTimeOrDate(millis: Long): String =
                if (System.currentTimeMillis() - millis > 1000 * 60 * 60 * 24)
                    /**
                     * A time more than 86,400,000 ms (24 hours) before now shows as "MM-dd";
                     * anything more recent, including future times, shows as "HH:mm".
                     */
                    SimpleDateFormat("MM-dd", Locale.US).format(Date(millis))
                else
                    SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))

        /**
         * 智能格式化时间
         * 日内: 13:10
         * 年内: 12-12 01:20
         * 年外: 2021-12-12 12:36
         */
        fun formatSmartDateTime(millis: Long): String =
                when {
                    // The checks go from narrowest to widest, so a time today never reaches the
                    // year check.
                    isToday(millis) -> SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))
                    isThisYear(millis) -> SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(millis))
                    else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(millis))
                }

        /**
         * 0321  在12:30 格式化为 "21-03-21_12:30"
         * */
        fun formatFileTimestamp(millis: Long): String = SimpleDateFormat("yy-MM-dd_HH:mm", Locale.US).format(Date(millis))

        /**
         * 格式化为ISO 标准时间
         * */
        fun formatIsoUtc(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(Date(millis))

        /**
         * 是否为今天
         * */
        private fun isToday(millis: Long): Boolean {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Formatting now as "yyyy-MM-dd" and parsing it back gives local midnight today; any
            // time at or after that counts, including future times.
            return millis >= format.parse(format.format(Date())).time
        }

        /**
         * 当年返回true，不是今年返回false
         * 通过时间毫秒数判断是不是当年
         * */
        private fun isThisYear(thenMillis: Long): Boolean {
            val format = SimpleDateFormat("yyyy", Locale.US)
            // Parsing just the year gives local midnight on January 1 of the current year, which
            // serves as the lower bound.
            return thenMillis >= format.parse(format.format(Date())).time
        }


        /**
         * 当前年-月
         * */
        fun currentYearMonth(): String = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())

        fun currentDate(): String =
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        /**
         * External storage root, then the app_name string, with a trailing separator so that file
         * names can be appended directly.
         */
        fun getAppPath() = "${Environment.getExternalStorageDirectory().path}${File.separator}${ResourceUtils.loadString(R.string.app_name)}${File.separator}"

        /**
         * @Description 获取上月
         * @param time
         * @return
         */
        @Throws(ParseException::class)
        fun getPreviousMonth(time: String): String = shiftMonth(time, 1)

        @Throws(ParseException::class)
        fun shiftMonth(time: String, offset: Int): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
            val date: Date = simpleDateFormat.parse(time)
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(date)
            // A positive offset moves back in time. Setting MONTH below zero rolls into the
            // previous year under the lenient default Calendar, so January with offset 1 becomes
            // December of the year before.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - offset)

            return simpleDateFormat.format(calendar.getTime())
        }


        /**
         * @Description 获取指定时间的上一天
         * @param time
         * @return
         */
        fun shiftDay(time: String, offset: Int): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date: Date = simpleDateFormat.parse(time)
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTime(date)
            // A positive offset moves back that many days, and a DAY_OF_YEAR below 1 rolls back
            // into the previous year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - offset)

            return simpleDateFormat.format(calendar.getTime())
        }

        /**
         * 时区相关
         * */
        fun currentUtcTime(): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // "Etc/GMT+0" has a zero offset, so this prints the current time as UTC.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("Etc/GMT+0") //设置时区为UTC
            return simpleDateFormat.format(Date())
        }

        /** The local time now, "yyyy-MM-dd HH:mm:ss". */
        fun currentTimeText(): String = formatDate(System.currentTimeMillis())

        /** A time in millis as local "yyyy-MM-dd HH:mm:ss". */
        fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

        /** A local "yyyy-MM-dd HH:mm:ss" time as the same instant in UTC, in the same form. */
        fun toUtcString(localTime: String): String {
            // Parses in the default time zone and formats in UTC; an unparseable string throws
            // ParseException from parse().
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(localTime)
            val utcSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            utcSdf.timeZone = TimeZone.getTimeZone("UTC")
            return utcSdf.format(date!!)
        }

        /** A number of digits only, without its leading "+". */
        fun needsPlusPrefix(number: String?): Boolean =
                !isEmpty(number) && !number!!.startsWith("+") && isInteger(number)

        /**
         * The literal 'Z' matches the zero-offset zone set here, unlike formatIsoUtc, which
         * formats in the default zone.
         */
        fun currentIsoUtcTime(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("Etc/GMT+0") }.format(Date())

    }
}
