/*
 * Loads a paged product list into the product view and gates the exchange action on a server
 * check. loadProducts requests page pageNum and advances it after each non-empty page, so pageNum
 * names the next page to fetch; resetAndLoad sets it back to 1. loadExchangeEnable sets the flags
 * that onExchangeClick reads, and calls back into onExchangeClick when the user started the check.
 * A REFRESH_PRODUCT event, subscribed in onAttach, clears exchangeEnabled and runs the check
 * again.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BasePresenter
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.ExchangeEnableModel
import com.chen.network.bean.ProductModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.ProductView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WorldPresenter : BasePresenter<ProductView>() {

    /**
     * Set true only by a handled exchange-enable reply. It is cleared before each recheck, so
     * onExchangeClick fetches again instead of relying on an earlier result.
     */
    private var exchangeEnabled: Boolean = false
    private var dailyLimitReached: Boolean = false
    private var pageNum = 1
    private var pageSize = 10

    fun loadProducts(firstPageOnly: Boolean): Unit? {
        val productView = view ?: return null
        // With firstPageOnly, nothing is requested once pageNum has moved past 1; the method still
        // returns Unit.
        if (pageNum != 1 && firstPageOnly) return Unit

        subscriptions.add(
            ApiClient.instance.createService()
                .getProductPage(RequestSigner.pageParams(pageNum, pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                     Consumer<BaseModel<ProductModel>> { model ->
                        productView.finishRefresh()
                        productView.finishLoadMore()
                        if (model.ret == 1000L) {
                            val products = model.model ?: return@Consumer
                            val list = products.records
                            // A null record list ends silently. An empty list tells the view there
                            // is no more data and leaves pageNum unchanged.
                            if (list == null) {
                                return@Consumer
                            } else if (list.isEmpty()) {
                                productView.setNoMoreData()
                                return@Consumer
                            }
                            // success
                            if (pageNum == 1) {
                                productView.showProducts(list)
                            } else {
                                productView.appendProducts(list)
                            }
                            // Page 1 replaces the list and later pages are appended. After page 2
                            // loads, pageNum becomes 3 for the next load-more.
                            pageNum++
                            return@Consumer
                        } else {
                            productView.showMessage(model.msg)
                        }
                    },
                     Consumer<Throwable> { err ->  productView.finishRefresh()
                        productView.finishLoadMore()
                        // An error whose message is exactly "401" is dropped without any message.
                        // An empty message shows the generic network error resource instead.
                        if ("401" == err.message) return@Consumer

                        val msg: String?
                        if (TextUtils.isEmpty(err.message)) {
                            productView.showMessageResId(R.string.net_error)
                            return@Consumer
                        }
                        msg = err.message
                        productView.showMessage(msg!!)

                    }
                )
        )
        return Unit
    }

    /**
     * Queries whether exchanging is enabled; when user-triggered, continues with [onExchangeClick].
     */
    fun loadExchangeEnable(userTriggered: Boolean): Unit? {
        val productView = view ?: return null
        // The loading indicator is shown only for user-triggered checks, but hideLoading runs on
        // every reply and every error.
        if (userTriggered) showLoading()
        subscriptions.add(
            ApiClient.instance.createService()
                .getExchangeEnable(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                     Consumer<BaseModel<ExchangeEnableModel>> { model: BaseModel<ExchangeEnableModel> ->
                        if (model.ret == 1000L) {
                            // A ret of 1000 with a null model leaves both flags unchanged and does
                            // not continue the click.
                            model.model?.let { enable ->
                                exchangeEnabled = true
                                dailyLimitReached = enable.upperLimit
                                // Continues the pending click with the new flags. Because
                                // exchangeEnabled is now true, onExchangeClick does not call back
                                // into this method.
                                if (userTriggered) onExchangeClick()
                            }
                        } else {
                            productView.showMessage(model.msg)
                        }
                        hideLoading()
                    },
                     Consumer<Throwable> { err ->  hideLoading()
                        if ("401" == err.message) return@Consumer

                        val msg: String?
                        if (TextUtils.isEmpty(err.message)) {
                            productView.showMessageResId(R.string.net_error)
                            return@Consumer
                        }
                        msg = err.message
                        productView.showMessage(msg!!)

                    }
                )
        )
        return Unit
    }

    override fun onAttach() {
        super.onAttach()
        subscriptions.subscribe("REFRESH_PRODUCT",  Consumer<Any> { obj: Any ->  exchangeEnabled = false
            loadExchangeEnable(false)
        })
    }

    /**
     * refresh
     */
    fun resetAndLoad() {
        pageNum = 1
        loadProducts(false)
        exchangeEnabled = false
        loadExchangeEnable(false)
    }

    fun onExchangeClick() {
        if (exchangeEnabled) {
            // dailyLimitReached comes from upperLimit. When it is true, a fixed message saying
            // today's exchanges are used up is shown instead of opening the detail.
            if (!dailyLimitReached) {
                view?.openProductDetail()
            } else {
                view?.showMessage("您今天的兑换次数已用完，请明天再来")
            }
        } else {
            // When exchange is not enabled, or the flag has been reset, this runs a user-triggered
            // check, which re-enters this method after a handled reply.
            loadExchangeEnable(true)
        }
    }
}
