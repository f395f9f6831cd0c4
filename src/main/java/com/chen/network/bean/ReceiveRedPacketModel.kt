package com.chen.network.bean

/**
 * 描述:领取红包
 *
 */
class ReceiveRedPacketModel {

    var quantity = 0 //碎片数量

    var time:Long = 0 //有效期 （毫秒）

    /**
     * Amounts arrive as strings and must be parsed before any arithmetic.
     */
    var marketValue = ""//红包市值

    var redPacketAmount = ""//红包金额
}
