package com.chen.network.bean

/**
 * Every field starts as an empty string until a response sets it.
 */
class LoginModel {
    var token: String = ""  // 微信授权码
    var type: String = ""  // 用户类型
    var userNum: String = ""  // 用户id
}
