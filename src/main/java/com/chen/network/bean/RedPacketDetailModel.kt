package com.chen.network.bean

/**
 * 描述:红包详情
 *
 */
class RedPacketDetailModel {

    var timestamp: Long = 0//上次领取碎片时间

    var time:Long = 0//有效期 （毫秒）

    var marketValue = ""//市值

    var redPacketAmount = ""//分享金

    var quantity = 0//碎片数量

    var state = ""//状态 HOLD：持有 REDEEM：已兑换

    /**
     * Null when the response omits it, so check before reading.
     */
    var timePoints:List<String>? = null//发放时间时间点，数量跟发放次数一致

}
