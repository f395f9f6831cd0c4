package com.brisalio.glvo.contract

import android.net.Uri
import com.chen.common.base.BaseView

interface AccountView2 : BaseView {

    /**
     * Default empty bodies; implementers must provide only onUploadResult.
     */
    fun setLoading(loading: Boolean) {
    }

    fun onUploadResult(url: String, name: String)

    fun onAvatarSelected(uri: Uri) {
    }

    fun onImageCropped(uri: Uri) {
    }
}
