package com.bribeza.bean

/**
 * Description: 账号成员
 */
data class Member(
    var accountId: String = "",
    var name: String = "",
    var role: String = "",
    var status: Int = 0,
)
