/*
 * Wraps a single token string, which is empty by default.
 */
package com.bribeza.bean

data class LoginVerificationVO(
    var token: String = ""
)
