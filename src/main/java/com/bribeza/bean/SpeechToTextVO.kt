/*
 * Pairs text with a url; both default to empty strings.
 */
package com.bribeza.bean

data class SpeechToTextVO(
    var text: String = "",//语音转换的文字
    var url: String = ""
)
