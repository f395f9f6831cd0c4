package com.chen.network.bean

class ProphetModel {
    var currentPage = 0L  // 当前页
    var records: MutableList<Prophet>? = null  // 竞猜列表
    var totalCount = 0L  // 结果条数

    /**
     * Exactly three options, each spread over four itemN fields, so a fourth option needs new
     * fields.
     */
    inner class Prophet {
        /**
         * Defaults to -1, unlike the 0 that the other models use for ids.
         */
        var id = -1L  // 主键
        var startTime = ""  // 开始时间
        var timestamp = ""  // 创建时间
        var title = ""  // 标题
        var endTime = ""  // 中奖时间
        var state = ""  // 状态 BETTING 竞猜中 PRIZED 已开奖
        var resultItemNum = ""  // 获胜者序号
        var userCount = ""  // 参与竞猜的人数
        var imgPath = ""  // 竞猜图片
        var item1Title = ""  // 竞猜选项1名称
        var item1Odds = ""  // 竞猜选项1赔率
        var item1Probability = ""  // 竞猜选项1概率
        var item1Token = ""  // 竞猜选项1投注人员令牌
        var item2Title = ""  // 竞猜选项2名称
        var item2Odds = ""  // 竞猜选项2赔率
        var item2Probability = ""  // 竞猜选项2概率
        var item2Token = ""  // 竞猜选项2投注人员令牌
        var item3Title = ""  // 竞猜选项3名称
        var item3Odds = ""  // 竞猜选项3赔率
        var item3Probability = ""  // 竞猜选项3概率
        var item3Token = ""  // 竞猜选项3投注人员令牌
    }
}
