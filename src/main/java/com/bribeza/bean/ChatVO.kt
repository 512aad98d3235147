/*
 * Describes one chat entry. Both the own party and the other party have a tel code, a number and a
 * full-number field. Every field has a default, so a ChatVO can be built with no arguments.
 */
package com.bribeza.bean

data class ChatVO(

    var callerName: String = "",
    var memberName: String = "",
    var createTime: String = "",
    var direction: String = "",
    var media: String = "",
    var numberName: String = "",
    var otherFullNumber: String = "",
    var otherNumber: String = "",
    var otherTelCode: String = "",
    var ownFullNumber: String = "",
    var ownNumber: String = "",
    var ownTelCode: String = "",
    var smsId: String = "",
    var text: String = "",
    var type: String = "",
    var status: Int = 0,
    var tagColor: String = "",
    var tagName: String = "",
    var contactId: String = "",

    )
