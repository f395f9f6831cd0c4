package com.chen.network.bean

class VersionModel {

    var appVersion = "" /* 展示用的 */

    /**
     * Defaults to -1 when absent, which is below any real version code.
     */
    var appVersionCode: Long = -1 /* Version Code */

    var downloadUrl = ""

    var updateDesc = "" /* 内容描述 */

    var isForce = false /* 是否强制更新 */

}
