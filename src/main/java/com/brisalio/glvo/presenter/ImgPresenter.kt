/*
 * Compresses a picked image and uploads the result. selectImage starts the compressor with this
 * presenter as its listener, and the compressor then calls uploadFile with the compressed file or
 * onError on failure. The upload uses a service built with its own timeout and reports to whatever
 * view is attached when the response arrives. Neither path calls showLoading or hideLoading.
 */
package com.brisalio.glvo.presenter

import android.net.Uri
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.image.ImageCompressor
import com.chen.common.util.image.ImageUtils
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.UploadFile
import com.chen.network.signing.RequestBodyUtil
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.UploadView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Compression results come back through CompressListener: uploadFile on success, onError on
 * failure.
 */
class ImgPresenter : BasePresenter<UploadView>(), ImageCompressor.CompressListener {

    /**
     * Returns null when no view is attached. isFromAlbum only affects how the URI is resolved to a
     * path.
     */
    fun selectImage(uri: Uri, isFromAlbum: Boolean): Unit? {
        // Only the presence of a view is checked here; the callbacks read view again later and may
        // find none.
        if (view == null) return null
        ImageCompressor.with(AppManager.instance.currentActivity())
            .load(ImageUtils.getPathFromUri(uri, isFromAlbum))
            .setCompressLevel(1)
            .launch(this)
        return Unit
    }

    override fun uploadFile(file: File) {
        subscriptions.add(
            ApiClient.instance.createWithTimeout(120000L)
                .uploadFile(
                    RequestSigner.signedParams(),
                    RequestBodyUtil.buildFileParts(file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<BaseModel<UploadFile>> {
                        override fun accept(model: BaseModel<UploadFile>) {
                            if (model.ret == 1000L) {
                                // On success code 1000 the UploadFile model is passed on even if
                                // it is null.
                                view?.showUploaded(model.model)
                            } else {
                                view?.showMessage(model.msg)
                            }
                        }
                    },
                    object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            view?.showMessageResId(R.string.net_error)
                        }
                    }
                )
        )
    }

    override fun onError(e: Throwable?) {
        // The throwable may be null and is never read; every compression failure shows the network
        // error text.
        view?.showMessageResId(R.string.net_error)
    }
}
