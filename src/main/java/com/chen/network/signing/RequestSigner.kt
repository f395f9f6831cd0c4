/*
 * Builds request parameter maps that each carry a fresh nonce, a millisecond timestamp and a
 * signature. Every public builder calls baseParams for the two base entries, adds its own fields,
 * then passes the map to sign. sign copies the non-empty entries into a key-sorted map, joins them
 * as key=value pairs with &, hands that string to EncryptUtil.sign and stores the result under
 * _signature in the map it returns. Because sorting happens inside sign, the order in which a
 * builder inserts its fields does not change the signed string.
 */
package com.chen.network.signing

import android.text.TextUtils
import com.chen.cmake.EncryptUtil
import java.util.TreeMap
import java.util.UUID

object RequestSigner {

    /**
     * Empty String values are left out of the signed string but stay in the returned map.
     * _signature is added after signing, so it is never part of its own input. Non-String values
     * are appended in their toString form.
     */
    private fun sign(map:MutableMap<String, Any>):Map<String,Any>{
        //构建新的map根据key自动排序
        val sortedParams = TreeMap<String,Any>()

        //添加到新map中,剔除空串
        map.forEach{
            if (it.value is String && TextUtils.isEmpty(it.value as String)){
                return@forEach
            }
            sortedParams[it.key] = it.value
        }

        // Example: _nonce=abc, _timestamp=1000 and day=3 give _nonce=abc&_timestamp=1000&day=3
        // once the trailing & is dropped; keys starting with _ sort before lowercase keys.
        val stringBuilder = StringBuilder()
        //再次遍历map生成拼装字符串
        sortedParams.forEach{
            // Each entry ends with &, so the last character is always a separator. Every builder
            // here supplies the non-empty nonce and the timestamp, so the text is never empty when
            // it is trimmed.
            stringBuilder.append(it.key + "=" + it.value + "&")
        }
        //删除最后一个&
        stringBuilder.deleteCharAt(stringBuilder.length - 1)

        //执行签名
        val signature = EncryptUtil.sign(stringBuilder.toString())
        //塞入map
        map["_signature"] = signature
        // The caller's map is changed in place and returned, not copied.
        return map
    }

    /**
     * Each call makes a new random UUID nonce and reads the current time, so each signed map gets
     * its own pair of base values.
     */
    private fun baseParams():MutableMap<String,Any>{
        return mutableMapOf("_nonce" to UUID.randomUUID().toString(),
            "_timestamp" to System.currentTimeMillis()
            )
    }

    /**
     * Signs only the nonce and timestamp, for requests that carry no other fields.
     */
    fun signedParams():Map<String,Any>{
        return sign(baseParams())
    }

    fun dayParams(day:Int):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["day"] = day
        return sign(baseParams)
    }

    fun idParams(id:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["id"] = id
        return sign(baseParams)
    }

    fun smsCodeParams(smsId:Any, code:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["smsId"] = smsId
        baseParams["verifyCode"] = code
        return sign(baseParams)
    }

    fun payPasswordParams(smsId:Any, verifyCode:Any, payPassword:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["smsId"] = smsId
        baseParams["verifyCode"] = verifyCode
        baseParams["payPassword"] = payPassword
        return sign(baseParams)
    }

    fun verifyIdentityParams(smsId:Any, code:Any, idCard:Any, name:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["smsId"] = smsId
        baseParams["verifyCode"] = code
        baseParams["idCard"] = idCard
        baseParams["name"] = name
        return sign(baseParams)
    }

    fun identityPayParams(smsId:Any, idCard:Any, name:Any, verifyCode:Any, payPassword:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["smsId"] = smsId
        baseParams["idCard"] = idCard
        baseParams["name"] = name
        baseParams["verifyCode"] = verifyCode
        baseParams["payPassword"] = payPassword
        return sign(baseParams)
    }

    fun typeParams(type:String):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["type"] = type
        return sign(baseParams)
    }

    /**
     * An empty suggestion or pics string is still sent, but it is left out of the signed string.
     */
    fun suggestionParams(suggestion:String,pics:String):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["suggestion"] = suggestion
        baseParams["pics"] = pics
        return sign(baseParams)
    }

    fun recordParams(recordId:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["recordId"] = recordId
        return sign(baseParams)
    }

    fun idCardNameParams(idCard:Any,name:Any):Map<String,Any>{//实名认证
        val baseParams = baseParams()
        baseParams["idCard"] = idCard
        baseParams["name"] = name
        return sign(baseParams)
    }

    fun phoneGraphicCodeParams(countryCode:Any,phone:Any,graphicCode:Any):Map<String,Any>{//获取验证码-传入图形验证码
        val baseParams = baseParams()
        baseParams["countryCode"] = countryCode
        baseParams["phone"] = phone
        baseParams["picVerifyCode"] = graphicCode
        return sign(baseParams)
    }

    fun forecastParams(id:Any,item:Any,amount:Any,pwd:Any):Map<String,Any>{//执行预测
        val baseParams = baseParams()
        baseParams["forecastId"] = id
        baseParams["item"] = item
        baseParams["amount"] = amount
        baseParams["payPassword"] = pwd
        return sign(baseParams)
    }

    fun phoneInviteParams(countryCode:Any,phone:Any,smsId:Any,verifyCode:Any,inviteCode:Any):Map<String,Any>{//短信验证码登录
        val baseParams = baseParams()
        baseParams["countryCode"] = countryCode
        baseParams["phone"] = phone
        baseParams["smsId"] = smsId
        baseParams["verifyCode"] = verifyCode
        baseParams["inviteCode"] = inviteCode
        return sign(baseParams)
    }

    /**
     * countryCode is fixed to "86" here, whereas phoneGraphicCodeParams and phoneInviteParams take
     * it from the caller.
     */
    fun phoneParams(phone:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["countryCode"] = "86"
        baseParams["phone"] = phone
        return sign(baseParams)
    }

    fun profileParams(headImg:Any, name:Any):Map<String,Any>{//更新用户信息
        val baseParams = baseParams()
        // The key is headimg, the same as the serialized name of UserModel.headImg.
        baseParams["headimg"] = headImg
        baseParams["nickname"] = name
        return sign(baseParams)
    }

    fun addressParams(payPassword:Any,productId:Any,name:Any,mobile:Any,address:Any):Map<String,Any>{//实物礼品兑换
        val baseParams = baseParams()
        baseParams["payPassword"] = payPassword
        baseParams["productId"] = productId
        baseParams["name"] = name
        baseParams["mobile"] = mobile
        baseParams["address"] = address
        return sign(baseParams)
    }

    fun pageParams(currentPage:Any, pageSize:Any):Map<String,Any>{
        val baseParams = baseParams()
        baseParams["currentPage"] = currentPage
        baseParams["pageSize"] = pageSize
        return sign(baseParams)
    }

}
