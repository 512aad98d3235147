package com.bribeza.bean

/**
 * 描述：校验号码用
 *
 */
data class RateVO(
    var rate: Float = 0f,
    var invalidList: MutableList<String>// 无效号码列表
)
