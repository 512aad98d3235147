/*
 * Pairs a name with a checked flag, defaulting to false and an empty name.
 */
package com.bribeza.bean

data class LabelVO(var isCheck: Boolean = false, var name: String = "")
