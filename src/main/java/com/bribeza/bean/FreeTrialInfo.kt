package com.bribeza.bean

/**
 * Description: 免费试用返回信息
 */
data class FreeTrialInfo(
    // 是否展示免费试用
    var showFreeTrial: Int = 0,
    // 是否是免费试用 0-付费；1-免费试用
    var freeTrial: Int = 0,
    // 试用的天数
    var days: Int = 0,
    // 当前订单状态是否过期 1-未过期 2-已过期
    var status: Int = 0,
    // 介绍：Text免费试用至xxxx年xx月xx日(用户所在时区)
    var tip: String = ""
)
