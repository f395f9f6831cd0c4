/*
 * Holds an uploaded file's URL together with its separate domain prefix.
 */
package com.chen.network.bean

class UploadFile {

    var fileUrl = ""

    var fileUrlPrefix = "" //域名头
}
