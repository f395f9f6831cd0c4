package com.chen.network.bean

class SmsModel {

    /**
     * Stays -1 when the response carries no id.
     */
    var id:Long = -1//短信id

    var newUser:Boolean = false//是否新用户

    var inviteNotice = ""//弹窗提醒

}
