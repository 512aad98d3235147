/*
 * Wraps one integer field, shareContact, which defaults to zero.
 */
package com.bribeza.bean

data class ShareContactVO(
    var shareContact: Int = 0
)
