package com.bribeza.bean

/**
 * Describe: 任务
 */
data class TaskListVO(
    val list: MutableList<TaskVO> = mutableListOf(),
    val nextPage: String
)
