/*
 * Sends a suggestion text with its image URLs and, on success, closes the current activity. The
 * request runs on the io scheduler and reports on the main thread. The consumers read the
 * presenter's view when they run, so a detached view gets no message.
 */
package com.brisalio.glvo.presenter

import com.chen.common.base.BasePresenter
import com.chen.common.base.BaseView
import com.chen.common.manager.AppManager
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FeedbackPresenter : BasePresenter<BaseView>() {

    fun submitFeedback(suggestion: String, list: MutableList<String>) {
        // Each image URL is followed by a comma
        var urls = ""
        // Only the first empty entry is removed, and the caller's list is changed in place; for a
        // list of a and b, urls becomes a,b, with a trailing comma.
        list.remove("")
        list.forEach { url ->
            urls += "$url,"
        }
        showLoading()
        subscriptions.add(
            ApiClient.instance.createService().submitSuggestion(RequestSigner.suggestionParams(suggestion, urls))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<BaseModel<Any>> {
                        override fun accept(model: BaseModel<Any>) {
                            if (model.ret == 1000L) {
                                // The current activity is finished first, and the message is shown
                                // after it.
                                AppManager.instance.currentActivity().finish()
                                view?.showMessage("您的宝贵意见提交成功！")
                            } else {
                                view?.showMessage(model.msg)
                            }
                            hideLoading()
                        }
                    },
                    object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            hideLoading()
                            // Every failure shows the same network error text, whatever its
                            // message.
                            view?.showMessageResId(R.string.net_error)
                        }
                    }
                )
        )
    }
}
