package com.bribeza.bean

// 上传通讯录
data class UpLoadContactVO(
    var localId: String = "",
    var name: String = "",
    var email: String = "",
    var company: String = "",
    var numberList: MutableList<NumberVO> = arrayListOf()
)
