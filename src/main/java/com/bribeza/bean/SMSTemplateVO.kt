package com.bribeza.bean

/**
 * As a data class, isCheck counts in equals, so selection changes equality.
 */
data class SMSTemplateVO(
    var _id:String = "",
    var _rev:String = "",
    var status:Int = 0,
    var teamId:String = "",
    var accountId: String = "",
    var createTime: String = "",
    var title: String = "",
    var text: String = "",

    var updateTime: String = "",

//    To record and know if this template has been selected
    var isCheck:Boolean = false,


    ) {
}
