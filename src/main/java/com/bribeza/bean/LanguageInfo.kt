/*
 * Holds a language code with names under usName, zhName and zhTwName.
 */
package com.bribeza.bean

class LanguageInfo {
    var code: String = ""
    var usName: String = ""
    var zhName: String = ""
    var zhTwName: String = ""

    override fun toString(): String {
        return "code: $code, usName: $usName, zhName: $zhName, zhName: $zhTwName"
    }
}
