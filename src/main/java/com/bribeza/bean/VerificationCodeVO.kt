package com.bribeza.bean

/** 验证码 **/
data class VerificationCodeVO(
    var result: String = "",
    var verifyId: String = "")
