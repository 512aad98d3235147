package com.bribeza.bean

/**
 *
 * 描述：省信息
 *
 * */
data class Province(var index: Int = 0, var areaCodes: MutableList<String> = mutableListOf(), var name: String = "")
