/*
 * Holds a batch of SMS entries, a total row count and a sync start date.
 */
package com.bribeza.bean

data class NormalSmsListVO(
    // 短信数据
    var smsList: List<SmsVO> = mutableListOf(),
    var totalRows: Int = 0,
    // 当前同步的开始时间
    var startDate: String = ""
)
