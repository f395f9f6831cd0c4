package com.chen.network.bean

class AdModel {
    var image = ""  // 广告图片
    var link = ""  // 点击跳转链接
    /**
     * Defaults to INTERNAL_LINK when the type is never set.
     */
    var type = "INTERNAL_LINK"  // 0RELATIVE_LINK 相对路径 1EXTERNAL_LINK 外链 2INTERNAL_LINK 3内链
}
