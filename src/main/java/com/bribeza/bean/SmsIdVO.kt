/*
 * Holds an SMS entry's string fields, each empty by default.
 */
package com.bribeza.bean

data class SmsIdVO(
    var smsId:String = "",

    var media:String = "",

    var time:String = "",

    var title : String = "",

    var content:String = "",

    var link :String = "" )
