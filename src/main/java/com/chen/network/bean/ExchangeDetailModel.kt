package com.chen.network.bean

class ExchangeDetailModel {
    var id = 0L  // ID
    var productName = ""  // 商品名称
    var productImgPath = ""  // 商品图片路径
    var expressNum = ""  // 快递单号
    /**
     * The ticket count arrives as text, so parse it before doing arithmetic.
     */
    var quantity = ""  // 消耗的橙票数
    var status: String = ""
    var gmtCreate = ""  // 兑换时间
    var gmtSend = ""  // 发货时间
    var name = ""  // 姓名
    var mobile = ""  // 手机号
    var address = ""  // 地址
}
