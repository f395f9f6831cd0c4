package com.brisalio.glvo.contract

import android.net.Uri
import com.chen.common.base.BaseView

interface AccountView2 : BaseView {

    /**
     * Default empty bodies; implementers must provide only callJs.
     */
    fun setAtHomePage(atHomePage: Boolean) {
    }

    fun callJs(name: String, value: String)

    fun setPhotoUri(uri: Uri) {
    }

    fun onCallPhone(uri: Uri) {
    }
}
