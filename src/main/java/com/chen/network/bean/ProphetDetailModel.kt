/*
 * Holds a minimum bet amount and a balance, both kept as strings.
 */
package com.chen.network.bean

class ProphetDetailModel {
    var minimumBetAmount = ""  // 竞猜最低金额
    var balance = ""  // 用户余额
}
