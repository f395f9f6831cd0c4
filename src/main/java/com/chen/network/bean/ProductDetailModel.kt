package com.chen.network.bean

class ProductDetailModel {
    var id = 0L  // 主键
    var imgPath = ""  // 商品图片路径
    var name = ""  // 商品名称
    var timestamp = 0L  // 创建时间
    /**
     * The cost is text while inventory is a Long, so parse before comparing with balance.
     */
    var quantity = ""  // 需要的橙票数量
    var description = ""  // 商品描述
    var inventory = 0L  // 库存
    var price = ""  // 实际价格
    var type = ""
    var status: String = ""  // PENDING 尚未发货 SENT 已经发货 COMPLETED 收货 CANCELED 撤销
    var balance = ""  // 现有橙票数目
}
