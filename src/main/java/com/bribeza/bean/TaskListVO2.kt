package com.bribeza.bean

/**
 * Describe: 任务
 */
data class TaskListVO2(
    val taskList: MutableList<TaskVO> = mutableListOf()
)
