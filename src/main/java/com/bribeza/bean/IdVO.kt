/*
 * Holds a single mutable string id, empty until set.
 */
package com.bribeza.bean

class IdVO {
    var id = ""
}
