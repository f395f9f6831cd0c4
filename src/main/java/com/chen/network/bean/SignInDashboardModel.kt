package com.chen.network.bean

/**
 * 描述:签到
 *
 */
class SignInDashboardModel {

    var dailyPower: Long = 0//获得能量值

    var dailyRecords: List<Calendar>? = null

    /**
     * Example: 3 means the 1st of the month falls on Wednesday, three days after Sunday.
     */
    var firstDayWeek: Long = 0//本月1号为星期几（0:周日 1:周一 2:周二 3:周三 4:周四 5:周五 6:周六）

    var remedyToken: Long = 0//补签token

    var signInDays: Long = 0//本月签到天数

    var month = 0//月份

    var year = 0//年份

    var currentDay = 0//当前日期

    /**
     * A value of 0 means the gift was already received today.
     */
    var giftDistanceDays: Long = 0//距离领取礼包天数，若等于0说明当天已领取

    var rule = ""//规则

    var gifts: List<Gift>? = null

    /**
     * As an inner class, each instance holds a reference to its SignInDashboardModel.
     */
    inner class Calendar {

        var day = 0

        var state = ""//状态： NULL 未签到 | NORMAL 正常签到 | REMEDY 补签

    }

    inner class Gift {

        var type = ""//礼包类型： DAILY 每日领取 | CUMULATIVE 累计天数领取

        var power: Long = 0

        var dailyPower = ""

        var token: Long = 0

        var state = ""//状态： NULL 未领取 | RECEIVE 已领取

        var days: Long = 0//领取天数

    }

}
