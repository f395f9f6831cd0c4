package com.chen.network.bean

import com.google.gson.annotations.SerializedName

/**
 * 描述:用户
 *
 */
class UserModel {

    var creationType = ""//新用户标识

    var phone = ""//手机号

    var hasSetPayPwd = false//是否设置支付密码

    var nickname = ""//用户名

    /**
     * The JSON key is headimg, not headImg.
     */
    @SerializedName("headimg")
    var headImg = ""//头像

    var realName = ""//真实姓名

    var realIdCard = ""//身份证号

    var fileUrlPrefix = ""//域名头

    var sequenceNumber: Long = 1 //序号 个人中心 头像旁更换身份使用

}
