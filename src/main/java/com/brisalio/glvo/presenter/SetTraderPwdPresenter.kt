/*
 * Drives the trade password screen. loadPage fills the title and phone from cached preferences,
 * and submit checks the two password fields before sending updatePayPwd with signed parameters.
 * The cached hasSetPayPwd flag picks both the title and the parameter set, and SubmitConsumer sets
 * it to true after a success. smsId is only read from the cache in this class. Results reach
 * SubmitConsumer or SubmitErrorConsumer on the main thread, and both re-enable the button and hide
 * loading.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.chen.network.api.ApiClient
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SetTraderPwdView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SetTraderPwdPresenter : BasePresenter<SetTraderPwdView>() {

    /**
     * Internal so that SubmitConsumer can set it. SettingPresenter reads the same preference key.
     */
    internal var hasSetPayPwd: Boolean by CachePreference(
            BaseApplication.instance, "hasSetPayPwd", false)

    private var phone: String by CachePreference(
            BaseApplication.instance, "phone", "")

    private var smsId: Long by CachePreference(
            BaseApplication.instance, "smsId", 0L)

    /**
     * Lets the request consumers hide the loading indicator.
     */
    internal fun dismissLoading() {
        hideLoading()
    }

    /**
     * Returns null without touching anything when no view is attached, and Unit otherwise.
     */
    fun loadPage(): Unit? {
        val view = view ?: return null

        view.setTitle(if (hasSetPayPwd) R.string.reset_trader_pwd_title
        else R.string.set_trader_pwd_title)
        view.setPhone(phone)
        return Unit
    }

    fun submit(): Unit? {
        val view = view ?: return null
        val password = view.getPwd()

        // The checks run in this order, so an empty password is reported before any mismatch with
        // the confirmation field.
        if (TextUtils.isEmpty(password)) {
            view.showMsg(BaseApplication.instance.getString(R.string.pwd_null))
        } else if (password != view.getConfirmPwd()) {
            view.showMsg(BaseApplication.instance.getString(R.string.pwd_differ_error))
        } else {
            showLoading()
            // The button stays disabled until a consumer re-enables it, which blocks a second
            // submit while the request is in flight.
            view.setNextEnabled(false)
            val service = ApiClient.instance.createService()
            // When a password is already set, the ID card, name, code and password are sent. A
            // first setup sends only smsId, code and password.
            val params = if (hasSetPayPwd) {
                RequestSigner.identityPayParams(
                        smsId, view.getIdCard(), view.getName(), view.getCode(), password!!)
            } else {
                RequestSigner.payPasswordParams(smsId, view.getCode(), password!!)
            }
            subscriptions.add(service
                    .updatePayPwd(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            SubmitConsumer(view, this),
                            SubmitErrorConsumer(view, this)))
        }
        return Unit
    }
}
