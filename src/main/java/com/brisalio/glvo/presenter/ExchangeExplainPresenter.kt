/*
 * Fetches the exchange explanation as one string and hands its pieces to a GalleryView.
 * loadExplain sends a request carrying only the signed parameters, runs it on the io scheduler and
 * observes it on the main thread. The result and error consumers keep the view captured at call
 * time, and both end by calling hideLoading.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BasePresenter
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.GalleryView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ExchangeExplainPresenter : BasePresenter<GalleryView>() {

    /**
     * Returns null, without showing loading, when no view is attached.
     */
    fun loadExplain(): Unit? {
        val v = view ?: return null
        showLoading()
        subscriptions.add(
            ApiClient.instance.createService().getExchangeDescription(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ExplainLoadObserver(v, this),
                    ExplainErrorObserver(v, this)
                )
        )
        return Unit
    }

    private class ExplainLoadObserver(
        private val v: GalleryView,
        private val presenter: ExchangeExplainPresenter
    ) : Consumer<BaseModel<String>> {

        override fun accept(model: BaseModel<String>) {
            handleExplainResult(model)
        }

        private fun handleExplainResult(model: BaseModel<String>) {
            if (model.ret == 1000L) {
                model.model?.let { explain ->
                    // The text separates its lines with a literal "\n"
                    v.showImages(explain.split("\\n"))
                }
            } else {
                v.showMessage(model.msg)
            }
            presenter.hideLoading()
        }
    }

    private class ExplainErrorObserver(
        private val v: GalleryView,
        private val presenter: ExchangeExplainPresenter
    ) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            handleExplainError(e)
        }

        private fun handleExplainError(e: Throwable) {
            presenter.hideLoading()
            // Any other error shows the network error text when its message is null or empty, and
            // otherwise shows the message itself.
            if (e.message == "401") return
            if (TextUtils.isEmpty(e.message)) {
                v.showMessageResId(R.string.net_error)
            } else {
                v.showMessage(e.message!!)
            }
        }
    }
}
