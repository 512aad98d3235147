/*
 * Mutable data class whose fields all have defaults, so Call() yields an empty instance of blank
 * strings and zeros that callers fill in piece by piece. Being a data class, it gets equals,
 * hashCode, copy and toString over every field.
 */
package com.bribeza.bean

data class Call(
        var _id : String = "",
        var _rev : String = "",
        var accessNum : String = "",
        var accountId : String= "",
        var bilingTime : String= "",
        var billingDuration : Int = 0,
        var charge : Float = 0f,
        var country : String= "",
        var destNum : String= "",
        var direction : String= "",
        var duration : Int= 0,
        var endTime : String= "",
        var srcNum : String= "",
        var srcTelCode: String= "",
        var destTelCode: String= "",
        var startTime: String= "",
        var tariffId : Int= 0,
        var destCountryCode: String= "",
        var srcCountryCode: String= "",
        var type: Int = 0,
        var numberName: String = "",
        var callerName: String = "",
        var memberName: String = ""
)
