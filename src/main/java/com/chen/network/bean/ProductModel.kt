package com.chen.network.bean

class ProductModel {
    var currentPage = 0L  // 第几页
    var records: MutableList<ProductList>? = null  // 商品列表
    var totalCount = 0L  // 总页数

    inner class ProductList {
        var id = 0L  // 主键
        var imgPath = ""  // 商品图片路径
        var name = ""  // 商品名称
        /**
         * A Long here, whereas ProphetModel keeps its timestamp as a string.
         */
        var timestamp = 0L  // 创建时间
        var quantity = ""  // 需要的橙票数量
        var status: String = ""  // PENDING 尚未发货和 COMPLETED 兑换完了
        var type = ""
    }
}
