/*
 * User record of six strings, each defaulting to an empty string.
 */
package com.bribeza.bean

data class UserVO(
    var callpin:String = "",
    var email:String = "",
    var status:String = "",
    var teamId:String = "",
    var telCode:String= "",
    var phone:String = "")
