package com.chen.network.bean

class AddressModel {
    var name = ""  // 姓名
    var mobile = ""  // 手机号
    var address = ""  // 地址
    /**
     * The account holder's own number, separate from the recipient mobile above.
     */
    var currentMobile = ""  // 用户的手机号
}
