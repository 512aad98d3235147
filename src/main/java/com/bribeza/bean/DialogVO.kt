/*
 * Carries one dialog record as string fields plus an integer status. Every parameter has a
 * default, so the class also gets a no-argument constructor.
 */
package com.bribeza.bean

data class DialogVO(
    var accountId: String = "",
    var callerName: String = "",
    var createTime: String = "",
    var direction: String = "",
    var media: String = "",
    var memberName: String = "",
    var tagColor: String = "",
    var tagName: String = "",
    var contactId: String = "",
    var smsId: String = "",
    var status: Int = 0,
    var teamId: String = "",
    var text: String = "",
    var highlightText: String = "",
    var highlightTarget: String = "",
    var type: String = ""
)
