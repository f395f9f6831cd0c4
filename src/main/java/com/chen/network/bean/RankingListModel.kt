package com.chen.network.bean

class RankingListModel {
    /**
     * Null until set, unlike the string fields that start empty, so check it before iterating.
     */
    var powerList: MutableList<Power>? = null  // 能量钻石列表
    var dayRichDiamond = ""  // 今日开出的钻石数指
    var creatorsPeople = ""  // 创造者数指
    var totalRichPeople = ""  // 获得过橙钻的人数
    var totalRichDiamond = ""  // 开出的钻石数指
    var redPacketEnabled = false  // 是否开启红包
    var notice = ""  // 通知

    inner class Power {
        var nickName = ""  // 昵称
        var memberNum = ""  // 会员号
        var totalPower = ""  // 总能量
    }
}
