package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.CodeInputView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class IdCardCertificationPresenter : BasePresenter<CodeInputView>() {

    /**
     * Both values are persisted under these keys, and they are written only after a successful
     * verification.
     */
    private var realName: String by CachePreference(BaseApplication.instance, "realName", "")
    private var realIdCard: String by CachePreference(BaseApplication.instance, "realIdCard", "")

    /**
     * Returns null when no view is attached. Checks run in order (name, ID card, length); the
     * first failure is shown through showMsg and no request is sent.
     */
    fun submitCertification(): Unit? {
        val v = view ?: return null
        var name: String? = null
        // The name is read from getName and the ID card number from getIdCard.
        if (!v.getName().also { name = it }.isNullOrEmpty()) {
            var idCard: String? = null
            if (!v.getIdCard().also { idCard = it }.isNullOrEmpty()) {
                // Shorter numbers are rejected before contacting the server
                if (idCard!!.length >= 15) {
                    showLoading()
                    subscriptions.add(
                        ApiClient.instance.createService()
                            .verifyRealName(RequestSigner.idCardNameParams(idCard!!, name!!))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(CertificationStartObserver(v))
                            .subscribe(
                                CertificationSuccessObserver(v, name!!, idCard!!, this),
                                CertificationErrorObserver(v, this)
                            )
                    )
                } else {
                    v.showMsg(BaseApplication.instance.getString(R.string.idCard_error))
                }
            } else {
                v.showMsg(BaseApplication.instance.getString(R.string.idCard_null))
            }
        } else {
            v.showMsg(BaseApplication.instance.getString(R.string.name_null))
        }
        return Unit
    }

    /**
     * Disables input as soon as the request is subscribed, so a repeat submit is blocked until the
     * success or error observer re-enables it.
     */
    private class CertificationStartObserver(
        private val v: CodeInputView
    ) : Consumer<Disposable> {

        override fun accept(d: Disposable) {
            handleSubscribeStart(d)
        }

        private fun handleSubscribeStart(d: Disposable) {
            v.setSubmitEnabled(false)
        }
    }

    private class CertificationSuccessObserver(
        private val v: CodeInputView,
        private val name: String,
        private val idCard: String,
        private val presenter: IdCardCertificationPresenter
    ) : Consumer<BaseModel<Any>> {

        override fun accept(model: BaseModel<Any>) {
            handleCertificationResult(model)
        }

        private fun handleCertificationResult(model: BaseModel<Any>) {
            // Re-enabled before the result is checked, so input comes back on both branches.
            v.setSubmitEnabled(true)
            if (model.ret == 1000L) {
                // On success, this notification is sent first, then the verified name and ID card
                // are stored, then the success message and finishWithResult follow.
                presenter.subscriptions.sendEmpty("requestUserData")
                presenter.realName = name
                presenter.realIdCard = idCard
                v.showMessageResId(R.string.certification_success)
                v.finishWithResult()
            } else {
                // A server rejection is shown through showMsg, not as a toast.
                v.showMsg(model.msg)
            }
            presenter.hideLoading()
        }
    }

    private class CertificationErrorObserver(
        private val v: CodeInputView,
        private val presenter: IdCardCertificationPresenter
    ) : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            handleCertificationError(e)
        }

        private fun handleCertificationError(e: Throwable) {
            // Loading is hidden and input re-enabled before the "401" check, so even a silent 401
            // leaves the form usable.
            presenter.hideLoading()
            v.setSubmitEnabled(true)
            if (e.message == "401") return
            if (TextUtils.isEmpty(e.message)) {
                // A null or empty message falls back to the network error text, shown through
                // showMsg.
                v.showMsg(BaseApplication.instance.getString(R.string.net_error))
            } else {
                v.showMsg(e.message!!)
            }
        }
    }
}
