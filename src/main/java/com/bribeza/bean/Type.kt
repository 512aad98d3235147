/*
 * Groups a mutable list of Province entries under an index and name.
 */
package com.bribeza.bean

data class Type(var index: Int = 0, var name: String = "", var provinces: MutableList<Province> = ArrayList())
