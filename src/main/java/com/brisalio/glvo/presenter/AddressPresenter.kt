/*
 * Loads the user's delivery details and submits an exchange that is authorised with a password,
 * reporting results through an AccountView. Each request is signed by RequestSigner, runs on the
 * io scheduler, is delivered on the main thread and is added to subscriptions. The four nested
 * consumers hold the view and the presenter; each one ends the loading state it started. The info
 * consumer also caches the account's current mobile number, which showMobile can later put back
 * into the phone field.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.network.api.ApiClient
import com.chen.network.bean.AddressModel
import com.chen.network.bean.BaseModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.AccountView
import com.brisalio.glvo.ui.product.ProductDetailActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AddressPresenter : BasePresenter<AccountView>() {

    /**
     * Stays empty until a load succeeds with a model, so showMobile does nothing before then.
     */
    private var mobile: String = ""

    fun loadAddress() = view?.run {
        showLoading()
        subscriptions.add(
                ApiClient.instance.createService().getExchangeAddress(RequestSigner.signedParams())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(InfoConsumer(this, this@AddressPresenter), InfoErrorConsumer(this, this@AddressPresenter)))
    }

    /**
     * The name, phone and address sent with the password are resolved in the view's scope at call
     * time, so they reflect whatever the view holds when submit is pressed.
     */
    fun submitWithPwd(pwd: String, productId: Long) = view?.run {
        showLoading()
        subscriptions.add(
                ApiClient.instance.createService().exchange(RequestSigner.addressParams(pwd, productId, name, phone, address))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SubmitConsumer(this, this@AddressPresenter, pwd, productId), SubmitErrorConsumer(this, this@AddressPresenter, pwd, productId))
        )
    }

    fun showMobile() {
        if (!TextUtils.isEmpty(mobile)) {
            view?.run { setPhone(mobile) }
        }
    }

    private class InfoConsumer(private val accountView: AccountView, private val presenter: AddressPresenter) :
            Consumer<BaseModel<AddressModel>> {
        override fun accept(t: BaseModel<AddressModel>) {
            // A ret of 1000 is the success code; any other value shows the server's msg instead.
            if (t.ret == 1000L) {
                t.model?.apply {
                    if (!TextUtils.isEmpty(name)) accountView.setName(name)
                    // A delivery mobile wins over the account's current mobile; if mobile is
                    // empty, currentMobile fills the field instead.
                    accountView.setPhone(if (!TextUtils.isEmpty(mobile)) mobile else currentMobile)
                    if (!TextUtils.isEmpty(address)) accountView.setAddress(address)
                    // The cache takes currentMobile, not the delivery mobile, so showMobile
                    // restores the account number.
                    presenter.mobile = currentMobile
                }
            } else {
                accountView.showMessage(t.msg)
            }
            // Loading is hidden on both branches, and also when a successful response has a null
            // model.
            presenter.hideLoading()
        }
    }

    private class InfoErrorConsumer(private val accountView: AccountView, private val presenter: AddressPresenter) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            presenter.hideLoading()
            // A "401" message is swallowed silently after loading has been hidden; a null or empty
            // message falls back to the generic network error string.
            if ("401" == t.message) return
            if (TextUtils.isEmpty(t.message)) {
                accountView.showMessageResId(R.string.net_error)
            } else {
                accountView.showMessage(t.message!!)
            }
        }
    }

    private class SubmitConsumer(private val accountView: AccountView, private val presenter: AddressPresenter, private val pwd: String, private val productId: Long) : Consumer<BaseModel<Any>> {
        override fun accept(t: BaseModel<Any>) {
            if (t.ret == 1000L) {
                // The refresh event goes out before the product detail screen is finished, and
                // only then is the success screen opened.
                presenter.subscriptions.sendEmpty("REFRESH_PRODUCT")
                AppManager.instance.finishActivity(ProductDetailActivity::class.java.name)
                accountView.openSuccess()
            } else {
                // A rejected exchange is reported through the password message slot rather than
                // the general message.
                accountView.showPwdMsg(t.msg)
            }
            presenter.hideLoading()
        }
    }

    private class SubmitErrorConsumer(private val accountView: AccountView, private val presenter: AddressPresenter, private val pwd: String, private val productId: Long) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            presenter.hideLoading()
            if ("401" == t.message) return
            if (TextUtils.isEmpty(t.message)) {
                accountView.showMessageResId(R.string.net_error)
            } else {
                accountView.showMessage(t.message!!)
            }
        }
    }
}
