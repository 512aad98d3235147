/*
 * Base for paged results: a mutable item list plus a nextPage string.
 */
package com.bribeza.bean

abstract class ListVO<T> {
    var nextPage: String = ""
    var list: MutableList<T> = mutableListOf()
}
