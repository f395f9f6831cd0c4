/*
 * Fetches one product's detail with a signed id request on an IO thread and renders it on the main
 * thread into the attached RuleView. loadProductDetail subscribes a pair of consumers:
 * DetailResponseConsumer fills in the image, quantity, struck-through price, name and description,
 * then branches on status; DetailErrorConsumer reports failures. Both consumers end the refresh
 * and call presenter.hideLoading. The request's disposable, and the coming-soon countdown's
 * disposable, are both added to presenter.subscriptions.
 */
package com.brisalio.glvo.presenter

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import com.chen.common.base.BasePresenter
import com.chen.common.util.DecimalUtils
import com.chen.common.util.RxTimer
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.ProductDetailModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.RuleView
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.math.pow

class ProductDetailPresenter : BasePresenter<RuleView>() {

    /**
     * Returns null without sending a request when no view is attached. hideLoading is called on
     * every completion path, whether or not withLoading showed the loading state.
     */
    fun loadProductDetail(productId: Long, withLoading: Boolean): Unit? = view?.run {
            if (withLoading) {
                showLoading()
            }

            subscriptions.add(ApiClient.instance.createService().getProductDetail(RequestSigner.idParams(productId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    DetailResponseConsumer(this, this@ProductDetailPresenter, withLoading, productId),
                    DetailErrorConsumer(this, this@ProductDetailPresenter, withLoading, productId)
                )
            )
        }

    /**
     * Renders a successful response. Every path through showProductDetail ends with finishRefresh
     * and hideLoading.
     */
    class DetailResponseConsumer(
        private val view: RuleView,
        private val presenter: ProductDetailPresenter,
        private val withLoading: Boolean,
        private val productId: Long
    ) : Consumer<BaseModel<ProductDetailModel>> {

        override fun accept(t: BaseModel<ProductDetailModel>) {
            showProductDetail(t)
        }

        private fun showProductDetail(detailResponse: BaseModel<ProductDetailModel>) {
            // Only ret 1000 is rendered. A 1000 response with a null model skips rendering but
            // still reaches the cleanup at the end.
            if (detailResponse.ret == 1000L) {
                detailResponse.model?.let {
                    view.setProductImage(it.imgPath)

                    val ruleNumber = DecimalUtils.stripTrailingZeros(it.quantity)
                    val dealNumber = SpannableString(ruleNumber + "VOB")
                    // The span runs from the end of the number to the end of the text, so only the
                    // "VOB" suffix is resized. The digits keep the view's default size.
                    dealNumber.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize(38)), ruleNumber.length, dealNumber.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    view.setVobText(dealNumber)

                    //数量较长时按比例缩小字号
                    val description = SpannableString(ruleNumber + "VOB")
                    // Each digit beyond six shrinks both sizes by a factor of 0.91. For 8 digits,
                    // rate = 0.91² ≈ 0.828, giving digit size (90×0.828).toInt() = 74 and suffix
                    // size 31. Six or fewer digits keep 90 and 38.
                    val rate = if (ruleNumber.length >= 7) 0.91.pow(ruleNumber.length - 6) else 1.0
                    description.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize((90 * rate).toInt())), 0, ruleNumber.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    description.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize((38 * rate).toInt())), ruleNumber.length, description.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    view.setTotalVobText(description)

                    //划线价格
                    val price = DecimalUtils.stripTrailingZeros(it.price)
                    // The price row is only made visible here. An empty or "0" price leaves its
                    // visibility as it already was.
                    if (!TextUtils.isEmpty(price) && price != "0") {
                        view.setMoneyVisibility(View.VISIBLE)
                        val spannedTitle = SpannableString("¥ $price")
                        // Start index 2 skips the "¥ " prefix, so only the digits are struck
                        // through.
                        spannedTitle.setSpan(StrikethroughSpan(), 2, spannedTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        view.setMoneyText(spannedTitle)
                    }

                    view.setProductName(it.name)
                    view.setDescription(it.description)

                    when (it.status) {
                        "COMING_SOON" -> {
                            // The timestamp goes through integer division by 1000, so 90500
                            // becomes 90 before being handed to the countdown.
                            RxTimer.countdownObservable(it.timestamp / 1000)
                                .doOnSubscribe(object : Consumer<Disposable> {
                                    // Swaps the exchange button for the countdown as soon as the
                                    // countdown is subscribed, before the first tick arrives.
                                    override fun accept(t: Disposable?) {
                                        view.setExchangeVisibility(View.GONE)
                                        view.setCountdownVisibility(View.VISIBLE)
                                    }
                                }).subscribe(object : Observer<Long> {
                                    override fun onSubscribe(d: Disposable) {
                                        // The countdown's disposable is kept alongside the
                                        // request's in presenter.subscriptions.
                                        presenter.subscriptions.add(d)
                                    }

                                    override fun onNext(time: Long) {
                                        showRemaining(time)
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                    // When the countdown finishes, the exchange button returns and
                                    // the countdown is hidden.
                                    override fun onComplete() {
                                        view.setExchangeVisibility(View.VISIBLE)
                                        view.setCountdownVisibility(View.GONE)
                                    }
                                })

                            view.finishRefresh()

                            presenter.hideLoading()
                            // Returning here skips the balance check and the shared cleanup below,
                            // so finishRefresh and hideLoading are repeated in this branch.
                            return
                        }
                        "SOLD_OUT" -> {
                            // A sold-out product gets a greyed, disabled exchange button. The
                            // early return skips the balance check.
                            view.setExchangeBackground(R.drawable.draw_aaaaaa_50)
                            view.setExchangeText("已兑完")
                            view.setExchangeEnabled(false)

                            view.finishRefresh()

                            presenter.hideLoading()
                            return
                        }
                        else -> {
                        }
                    }

                    // Reached only for statuses other than COMING_SOON and SOLD_OUT. The recharge
                    // views are shown when the balance is below the quantity, but nothing here
                    // hides them again when it is not.
                    if (it.balance.toDouble() < it.quantity.toDouble()) {
                        view.setRechargeTipVisibility(View.VISIBLE)
                        view.setRechargeVisibility(View.VISIBLE)
                        view.setExchangeBarVisibility(View.GONE)
                    }

                }
            } else {
                view.showMessage(detailResponse.msg)
            }

            // Shared cleanup for a non-1000 ret, a null model, and any other status.
            view.finishRefresh()

            presenter.hideLoading()
        }

        private fun showRemaining(seconds: Long) {
            // For example, 90061 seconds gives day 1, hour 3661/3600 = 1, minute 61/60 = 1, so the
            // text reads "距开始 1天1时1分". Seconds are only shown once less than a day remains.
            val day = seconds / (24 * 60 * 60)
            val hour = seconds % (24 * 60 * 60) / (60 * 60)
            val minute = seconds % (60 * 60) / 60
            if (day > 0) {
                view.setCountdownText("距开始 " + day + "天" + hour + "时" + minute + "分")
            } else {
                val second = seconds % 60
                view.setCountdownText("距开始 " + hour + "时" + minute + "分" + second + "秒")
            }
        }

    }


    /**
     * Handles a failed request, such as a transport error or any exception thrown in the chain
     * before the response consumer.
     */
    class DetailErrorConsumer(
        private val view: RuleView,
        private val presenter: ProductDetailPresenter,
        private val withLoading: Boolean,
        private val productId: Long
    ) : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable) {
            // Cleanup comes before any message check, so even the silent "401" case clears the
            // refresh and loading state.
            view.finishRefresh()

            presenter.hideLoading()

            // Only a message exactly equal to "401" is swallowed. A null or empty message falls
            // back to the net_error string resource, because TextUtils.isEmpty treats null as
            // empty.
            if ("401" == e.message) {
                return
            } else {
                if (TextUtils.isEmpty(e.message)) {
                    view.showMessageResId(R.string.net_error)
                } else {
                    view.showMessage(e.message!!)
                }
            }
        }

    }

    fun openMainPage() {
        // Posts the key "SELECT_MAIN_PAGE" with value 1 through subscriptions.post. Unlike
        // loadProductDetail, it does not check for an attached view.
        subscriptions.post("SELECT_MAIN_PAGE", 1)
    }

}
