/*
 * Plain holder of three text fields, each starting as an empty string.
 */
package com.bribeza.bean

class Descs {
    var subTitle = ""
    var title = ""
    var tip = ""
}
