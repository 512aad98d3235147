/*
 * Mutable data holder whose properties all have defaults, so it can be built with no arguments and
 * filled in field by field.
 */
package com.bribeza.bean

data class OptionVO(
    var amount: String = "",
    var gift: Float = 0f,
    var purchaseMethod: String = "",
    var direction: String = "",
    var duration: Long = 0L,
    var from: String = "",
    var to: String = "",
    var countryCode: String = "",
    var number: String = "",
    var text: String = "",
    var type: Int = 0,
    var count: String = "",
    var successCount: String = ""
)
