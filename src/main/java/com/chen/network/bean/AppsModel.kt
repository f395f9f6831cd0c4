package com.chen.network.bean

import com.google.gson.annotations.SerializedName

class AppsModel {
    var id = 0L  // ID
    var gmtModified = ""  // 修改时间
    var priority = 0L  // 优先级
    var name = ""  // 名称
    var state = "ENABLED"  // 状态
    var key = ""  // 直接参数
    /**
     * The JSON key is isPutaway, which differs from the Kotlin name only in case.
     */
    @SerializedName(value = "isPutaway")
    var isPutAway: Boolean = false  // 是否在架
}
