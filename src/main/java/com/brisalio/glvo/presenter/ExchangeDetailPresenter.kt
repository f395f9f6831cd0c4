/*
 * Loads one exchange record by id and shows it on an OptionView. loadDetail shows loading,
 * subscribes to the signed request on the io scheduler with results delivered on the main thread,
 * and adds the subscription to the presenter's subscriptions. The result consumer fills in the
 * product, quantity, express number, status and key/value detail rows, while the error consumer
 * reports the failure; both call hideLoading. Both consumers keep the view captured when
 * loadDetail ran, not whatever view the presenter holds later.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import android.view.View
import com.chen.common.base.BasePresenter
import com.chen.common.util.DecimalUtils
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.ExchangeDetailModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.OptionView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ExchangeDetailPresenter : BasePresenter<OptionView>() {

    /**
     * Returns null and sends nothing when no view is attached; otherwise it returns Unit once the
     * request is subscribed.
     */
    fun loadDetail(id: Long): Unit? {
        val v = view ?: return null
        showLoading()
        subscriptions.add(
            ApiClient.instance.createService().getExchangeDetail(RequestSigner.idParams(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    DetailLoadObserver(v, this, id),
                    DetailErrorObserver(v, this, id)
                )
        )
        return Unit
    }

    private class DetailLoadObserver(
        private val v: OptionView,
        private val presenter: ExchangeDetailPresenter,
        private val id: Long
    ) : Consumer<BaseModel<ExchangeDetailModel>> {

        override fun accept(model: BaseModel<ExchangeDetailModel>) {
            handleDetailResult(model)
        }

        private fun handleDetailResult(model: BaseModel<ExchangeDetailModel>) {
            // 1000 is the success code of the API
            if (model.ret == 1000L) {
                // A success code with a null model skips every view update but still reaches
                // hideLoading below.
                model.model?.let { detail ->
                    v.setProductImage(detail.productImgPath)
                    v.setProductName(detail.productName)
                    val amount = DecimalUtils.stripTrailingZeros(detail.quantity)
                    // The stripped quantity gets the VOB suffix appended directly, with no space
                    // between them.
                    v.setVob("${amount}VOB")
                    // Without an express number, setExpressNum is never called and the express
                    // number is hidden instead.
                    if (TextUtils.isEmpty(detail.expressNum)) {
                        v.setExpressNumVisibility(View.GONE)
                    } else {
                        v.setExpressNum("订单号：${detail.expressNum}")
                    }
                    // Only the exact string PENDING gets the first label; any other status,
                    // including null, gets the second.
                    v.setStatus(if (detail.status == "PENDING") "待发货" else "已发货")

                    // keys and values are parallel lists that stay the same length, and a null or
                    // empty field adds no row; with only mobile and gmtCreate set, showDetails
                    // gets two rows in that order.
                    val keys = mutableListOf<String>()
                    val values = mutableListOf<String>()
                    if (!TextUtils.isEmpty(detail.name)) {
                        keys.add("收货人姓名：")
                        values.add(detail.name)
                    }
                    if (!TextUtils.isEmpty(detail.mobile)) {
                        keys.add("联系电话：")
                        values.add(detail.mobile)
                    }
                    if (!TextUtils.isEmpty(detail.address)) {
                        keys.add("收货地址：")
                        values.add(detail.address)
                    }
                    if (!TextUtils.isEmpty(detail.gmtCreate)) {
                        keys.add("兑换时间：")
                        values.add(detail.gmtCreate)
                    }
                    if (!TextUtils.isEmpty(detail.gmtSend)) {
                        keys.add("发货时间：")
                        values.add(detail.gmtSend)
                    }
                    v.showDetails(keys, values)
                }
            } else {
                v.showMessage(model.msg)
            }
            presenter.hideLoading()
        }
    }

    private class DetailErrorObserver(
        private val v: OptionView,
        private val presenter: ExchangeDetailPresenter,
        private val id: Long
    ) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            handleDetailError(e)
        }

        private fun handleDetailError(e: Throwable) {
            presenter.hideLoading()
            // hideLoading has already run, so an error whose message is exactly 401 ends here with
            // no message shown.
            if (e.message == "401") return
            if (TextUtils.isEmpty(e.message)) {
                v.showMessageResId(R.string.net_error)
            } else {
                v.showMessage(e.message!!)
            }
        }
    }
}
