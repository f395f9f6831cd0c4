/*
 * Loads the user's exchange records page by page into MyExchangeView. loadExchangeList requests
 * the current pageIndex, and ExchangeListConsumer advances pageIndex after each non-empty page;
 * refresh rewinds it to 1 first. Both consumers end the loading indicator and both the refresh and
 * load-more states after every response.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BasePresenter
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.MyExchangeModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.MyExchangeView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyExchangePresenter : BasePresenter<MyExchangeView>() {

    /**
     * Pages count from 1, and pageIndex always names the next page to fetch.
     */
    private var pageSize: Int = 10
    private var pageIndex: Int = 1

    fun loadExchangeList(showLoading: Boolean) = view?.run {
        if (showLoading) {
            this@MyExchangePresenter.showLoading()
        }
        // Requests pageIndex with pageSize 10; after three non-empty pages the next call asks for
        // page 4.
        subscriptions.add(ApiClient.instance.createService()
                .getExchangePage(RequestSigner.pageParams(pageIndex, pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ExchangeListConsumer(view = this,
                        presenter = this@MyExchangePresenter,
                        showLoading = showLoading),
                        ExchangeListErrorConsumer(view = this,
                                presenter = this@MyExchangePresenter,
                                showLoading = showLoading)))
    }

    private class ExchangeListConsumer(private val view: MyExchangeView,
                                       private val presenter: MyExchangePresenter,
                                       private val showLoading: Boolean) : Consumer<BaseModel<MyExchangeModel>> {

        override fun accept(t: BaseModel<MyExchangeModel>) = onResult(t)

        private fun onResult(it: BaseModel<MyExchangeModel>) {
            if (it.ret == 1000L) {
                it.model?.let {
                    it.records?.let {
                        // An empty page marks the end and leaves pageIndex unchanged, so a later
                        // load-more asks for the same page again.
                        if (it.isEmpty()) {
                            view.setNoMoreData()
                        } else {
                            // Page 1 replaces the list and later pages append; e.g. after refresh,
                            // page 1 is shown and pageIndex becomes 2, then the next load appends
                            // page 2 and pageIndex becomes 3.
                            if (presenter.pageIndex == 1) {
                                view.showExchanges(it)
                            } else {
                                view.appendExchanges(it)
                            }
                            presenter.pageIndex += 1
                        }
                    }
                }
            } else {
                view.showMessage(it.msg)
            }
            // Runs for success, server error and null records alike, so the list's refresh and
            // load-more states always end.
            presenter.hideLoading()
            view.finishRefresh()
            view.finishLoadMore()
        }
    }

    private class ExchangeListErrorConsumer(private val view: MyExchangeView,
                                            private val presenter: MyExchangePresenter,
                                            private val showLoading: Boolean) : Consumer<Throwable> {

        override fun accept(t: Throwable) = onError(t)

        private fun onError(it: Throwable) {
            // Stops the indicators before the "401" check so a silenced error still ends them.
            presenter.hideLoading()
            view.finishRefresh()
            view.finishLoadMore()
            if ("401" == it.message) {
                return
            }
            if (TextUtils.isEmpty(it.message)) {
                view.showMessageResId(R.string.net_error)
            } else {
                view.showMessage(it.message!!)
            }
        }
    }

    /**
     * Reloads from page 1 without showing the loading indicator.
     */
    fun refresh() {
        pageIndex = 1
        loadExchangeList(false)
    }
}
