/*
 * Holds one result property typed as java.lang.Void, with no default.
 */
package com.bribeza.bean

data class VerificationVO(
    var result: Void) {

}
