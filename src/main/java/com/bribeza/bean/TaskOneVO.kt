package com.bribeza.bean

/**
 * 任务详情
 */
data class TaskOneVO(
    var task:TaskVO
)
