package com.chen.network.bean

class ErrorModel {
    /**
     * Defaults to 0, unlike the -1 that BaseModel uses.
     */
    var ret = 0L  // 错误码
    var msg = ""  // 错误信息
}
