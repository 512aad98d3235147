/*
 * Pairs a tag name with its color string, both mutable and required.
 */
package com.bribeza.bean

data class TagColorVO (
    var name:String,
    var color:String
)
