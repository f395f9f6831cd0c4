/*
 * Generic reply wrapper: a code (-1 until set), messages and an optional payload.
 */
package com.chen.network.bean

class BaseModel<T> {
    var ret: Long = -1  // 返回code
    var msg: String = ""  // 返回的提示信息
    var debug: String = ""
    var model: T? = null  // 对应的实体
}
