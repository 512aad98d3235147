/*
 * Holds a team's identifiers, name, role, status, timestamps and avatar, each defaulting to empty
 * or zero.
 */
package com.bribeza.bean

data class TeamVO(
    var _id: String = "",
    var accountId: String = "",
    var createTime: String = "",
    var name: String = "",
    var shareContact: Int = 0,
    var role: String = "",
    var status: Int = 0,
    var updateTime: String = "",
    var avatar: String = ""
)
