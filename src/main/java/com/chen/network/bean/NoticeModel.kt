package com.chen.network.bean

/**
 * Every field is text, including gmtCreate, and nothing here parses it.
 */
class NoticeModel {
    var gmtCreate = ""  // 创建日期
    var content = ""  // 内容
    var type = ""  // 类型
    var link = ""  // 点击通知跳转的链接
    var title = ""  // 标题
}
