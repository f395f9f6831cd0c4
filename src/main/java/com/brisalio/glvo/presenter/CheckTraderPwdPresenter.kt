/*
 * Drives the screen that verifies a user before a trader password is set or reset, using the
 * phone, SMS id and pay-password flag held in cached preferences. requestSmsCode asks the server
 * for a code; on success it stores the returned SMS id and starts a 60-second resend countdown.
 * verifyAndSubmit then checks the entered code and, on the reset path, also the name and ID card,
 * then sends the stored SMS id with them. A successful verification opens the set-password screen.
 * Calls must follow that order, because before any code has been requested the stored SMS id is
 * the default 0.
 */
package com.brisalio.glvo.presenter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.chen.common.util.IdCardUtils
import com.chen.common.util.RxTimer
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.SmsModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SettingView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class CheckTraderPwdPresenter : BasePresenter<SettingView>() {

    /**
     * Each preference is exposed through a delegated property, so reads and writes of smsId, phone
     * and hasSetPayPwd go through the cache and not through a plain field.
     */
    private val smsIdPref = CachePreference<Long>(BaseApplication.instance, "smsId", 0L)
    private var smsId: Long by smsIdPref

    private val phonePref = CachePreference<String>(BaseApplication.instance, "phone", "")
    private var phone: String by phonePref

    private val hasSetPayPwdPref = CachePreference<Boolean>(BaseApplication.instance, "hasSetPayPwd", false)
    private var hasSetPayPwd: Boolean by hasSetPayPwdPref

    fun initView() = view?.run {
        // When a pay password already exists this is a reset and only the title changes. Setting a
        // new one also hides the name and ID card rows.
        if (hasSetPayPwd) {
            setTitle(R.string.reset_trader_pwd_title)
        } else {
            setNameVisibility(View.GONE)
            setIdCardVisibility(View.GONE)
            setTitle(R.string.set_trader_pwd_title)
        }
        bindNextButton()
        setPhone(phone)
    }

    /**
     * Validation stops at the first failing check and sends nothing. For example, a code of "123"
     * fails the length check before the name or ID card is looked at.
     */
    fun verifyAndSubmit() = view?.run {
        val code: String? = this.code
        if (TextUtils.isEmpty(code)) {
            showMsg(BaseApplication.instance.getString(R.string.code_null))
        } else if (code!!.length < 4) {
            showMsg(BaseApplication.instance.getString(R.string.code_error))
        } else {
            val name: String? = this.name
            val idCard: String? = this.idCard
            // Name and ID card are required only on the reset path; checkIdCard returns a
            // non-empty string when the number is invalid.
            if (hasSetPayPwd) {
                if (TextUtils.isEmpty(name)) {
                    showMsg(BaseApplication.instance.getString(R.string.name_null))
                    return@run
                }
                if (TextUtils.isEmpty(idCard)) {
                    showMsg(BaseApplication.instance.getString(R.string.idCard_null))
                    return@run
                }
                if (!TextUtils.isEmpty(IdCardUtils.checkIdCard(idCard))) {
                    showMsg(BaseApplication.instance.getString(R.string.idCard_error))
                    return@run
                }
            }
            showLoading()
            // Disabling Next blocks a second submit while the request is in flight; both the
            // success and the error consumer enable it again.
            setNextEnabled(false)
            subscriptions.add(
                    ApiClient.instance.createService()
                            .verifyForPayPwd(if (hasSetPayPwd) RequestSigner.verifyIdentityParams(smsId, code, idCard!!, name!!) else RequestSigner.smsCodeParams(smsId, code))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(VerifySuccessConsumer(this, this@CheckTraderPwdPresenter),
                                    VerifyErrorConsumer(this, this@CheckTraderPwdPresenter))
            )
        }
    }

    /**
     * No loading indicator is shown for this request, and the countdown starts only after the
     * server accepts it.
     */
    fun requestSmsCode() = view?.run {
        subscriptions.add(
                ApiClient.instance.createService().sendPwdVerifyCode(RequestSigner.signedParams())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SmsSuccessConsumer(this, this@CheckTraderPwdPresenter), SmsErrorConsumer(this))
        )
    }

    private fun updateSmsId(id: Long) {
        smsId = id
    }

    private fun runCountdown() = view?.let {
        // Runs a 60-second countdown. Its start consumer unchecks the control and greys the count,
        // and completion restores both. It is cancelled with the other subscriptions on detach.
        RxTimer.countdown(60)
                .doOnSubscribe(TimerStartConsumer(it))
                .doOnSubscribe { s -> subscriptions.add(Disposables.fromSubscription(s)) }
                .subscribe(CountdownSubscriber(it))
    }

    private class VerifySuccessConsumer(private val settingView: SettingView, private val presenter: CheckTraderPwdPresenter) : Consumer<BaseModel<Any>> {
        override fun accept(t: BaseModel<Any>) {
            // Next is enabled again before the result is checked, so it becomes usable on both
            // success and failure.
            settingView.setNextEnabled(true)
            if (t.ret == 1000L) {
                settingView.openSetTraderPwd()
            } else {
                settingView.showMsg(t.msg)
            }
            presenter.hideLoading()
        }
    }

    private class VerifyErrorConsumer(private val settingView: SettingView, private val presenter: CheckTraderPwdPresenter) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            presenter.hideLoading()
            settingView.setNextEnabled(true)
            if ("401" == t.message) return
            if (TextUtils.isEmpty(t.message)) {
                settingView.showMsg(BaseApplication.instance.getString(R.string.net_error))
            } else {
                settingView.showMsg(t.message!!)
            }
        }
    }

    private class SmsSuccessConsumer(private val settingView: SettingView, private val presenter: CheckTraderPwdPresenter) : Consumer<BaseModel<SmsModel>> {
        override fun accept(t: BaseModel<SmsModel>) {
            if (t.ret == 1000L) {
                // A null model leaves the previously stored smsId in place, yet the countdown
                // still starts.
                t.model?.let {
                    presenter.updateSmsId(it.id)
                }
                presenter.runCountdown()
            } else {
                settingView.showMsg(t.msg)
            }
        }
    }

    private class SmsErrorConsumer(private val settingView: SettingView) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Same handling as for verification, except that there is no loading state or button
            // to restore.
            if ("401" == t.message) return
            if (TextUtils.isEmpty(t.message)) {
                settingView.showMsg(BaseApplication.instance.getString(R.string.net_error))
            } else {
                settingView.showMsg(t.message!!)
            }
        }
    }

    /**
     * Runs once on subscription, before the first tick, so the control is locked as soon as the
     * countdown begins.
     */
    private class TimerStartConsumer(private val settingView: SettingView) : Consumer<Subscription> {
        override fun accept(t: Subscription?) {
            settingView.setCodeEnabled(false)
            settingView.setCodeTextColor(BaseApplication.instance.resources.getColor(R.color.color_7c7eaa))
        }
    }

    private class CountdownSubscriber(private val settingView: SettingView) : Subscriber<Long> {
        @SuppressLint("SetTextI18n")
        override fun onNext(t: Long?) {
            // With a tick value of 42, for instance, the label reads the resend string followed by
            // "（42s）" in full-width parentheses.
            settingView.setCodeText(BaseApplication.instance.getString(R.string.code_resend) + "（" + t + "s）")
        }

        override fun onComplete() {
            settingView.setCodeTextColor(BaseApplication.instance.resources.getColor(R.color.color_ffffff))
            // The colour, the plain resend label and the enabled state are restored together, and
            // only when the countdown completes.
            settingView.setCodeTextRes(R.string.code_resend)
            settingView.setCodeEnabled(true)
        }

        override fun onSubscribe(s: Subscription?) {
            // Requesting Long.MAX_VALUE removes backpressure, so every tick is delivered as soon
            // as it is emitted.
            s?.request(java.lang.Long.MAX_VALUE)
        }

        override fun onError(t: Throwable?) {
            // An error only prints the stack trace; the reset in onComplete does not run on this
            // path.
            t?.printStackTrace()
        }
    }
}
