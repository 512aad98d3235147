/*
 * Holds one number type together with its feature and number lists, both empty by default.
 */
package com.bribeza.bean

data class CanSubscribeNumVO(

    var numberType: String,
    var features: MutableList<String> = mutableListOf(),
    var numbers: MutableList<String> = mutableListOf(),
)
