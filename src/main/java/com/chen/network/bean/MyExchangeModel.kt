package com.chen.network.bean

class MyExchangeModel {
    var currentPage = 0L  // 第几页
    /**
     * Null, not empty, until set, so guard before iterating or reading its size.
     */
    var records: MutableList<MyExchangeList>? = null  // 商品列表
    var totalCount = 0L  // 总页数

    inner class MyExchangeList {
        var id = 0L  // ID
        var productImgPath = ""  // 商品图片路径
        var productName = ""  // 商品名称
        var quantity = ""  // 需要的橙票数量
        var expressNum = ""  // 快递单号
        var status: String = ""  // PENDING 等待发货 SENT 已经发货 COMPLETED 收货 CANCELED 撤销
        var gmtCreate = ""  // 兑换时间
    }
}
