/*
 * Holds account figures as strings, defaulting empty, plus a diamond list and a first-open flag.
 */
package com.chen.network.bean

import com.chen.common.widget.custom.bubble.Diamond

class AccountInfoModel {
    var power: String = ""  // 能量
    var currencyNum: String = ""  // 橙票
    var diamondTotal: String = ""  // 生命值
    /**
     * Defaults to null, not an empty list.
     */
    var diamondList: MutableList<Diamond>? = null  // 钻石列表
    var isFirstOpen: Boolean = false // 是否第一次打开钻石盒子
}
