/*
 * Runs a phone-number login screen. It checks the phone and codes read from a PersonalView, sends
 * signed requests through ApiClient on the io scheduler, and handles each result on the main
 * thread in a small Consumer class. The flow asks for a graphic code image, then sends an SMS code
 * using the typed graphic code, then logs in with the SMS code and the smsId stored from the SMS
 * response. Every request and the countdown are added to subscriptions, and every network handler
 * calls hideLoading on both its success and error paths.
 */
package com.brisalio.glvo.presenter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.chen.common.util.PhoneUtils
import com.chen.common.util.RxTimer
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.GraphicModel
import com.chen.network.bean.LoginModel
import com.chen.network.bean.SmsModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.PersonalView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * view is nullable. Each entry point runs inside view?.let, so nothing happens while no view is
 * attached.
 */
class LoginPresenter : BasePresenter<PersonalView>() {
    /**
     * token and userType are written only by LoginHandler after a ret of 1000. Reads and writes go
     * through CachePreference under these keys, and both default to an empty string.
     */
    private var token: String by CachePreference(BaseApplication.instance, "token", "")
    private var userType: String by CachePreference(BaseApplication.instance, "userType", "")
    /**
     * smsId links the SMS step to login: SmsSendHandler writes the id from the SMS response and
     * login sends it back. If no SMS was sent, login uses whatever the delegate returns, 0L by
     * default.
     */
    private var smsId: Long by CachePreference(BaseApplication.instance, "smsId", 0L)

    /**
     * Checks the phone first, then the code, before any request. Each failed check only sets the
     * message and stops.
     */
    fun login() = view?.let {
        val phone = it.phone
        when {
            phone.isNullOrEmpty() -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_null))
            }
            // Length is checked before PhoneUtils.isMobile, so a 10-digit "1380013800" fails on
            // length alone and shows phone_error. The same rule is repeated in refreshGraphicCode
            // and sendSmsCode, so a change must be made in all three.
            phone.isNotEmpty() && (phone.length < 11 || !PhoneUtils.isMobile(phone)) -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_error))
            }
            else -> {
                val smsCode = it.smsCode
                if (smsCode.isNullOrEmpty()) {
                    it.setMsg(BaseApplication.instance.getString(R.string.code_null))
                    return@let
                }
                // A code of 4 or more characters passes, so "123" shows code_error and "1234" goes
                // on to the request.
                if (smsCode.length < 4) {
                    it.setMsg(BaseApplication.instance.getString(R.string.code_error))
                    return@let
                }
                showLoading()
                // The login button is disabled here. Both LoginHandler and LoginErrorHandler call
                // setLoginEnabled(true), so every outcome restores it.
                it.setMsg("")
                it.setLoginEnabled(false)
                // The signed params carry 86, the phone, the stored smsId, the SMS code and the
                // view's invite code.
                subscriptions.add(
                        ApiClient.instance.createService().login(
                                RequestSigner.phoneInviteParams(86, phone, smsId, smsCode, it.inviteCode))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(LoginHandler(it, this), LoginErrorHandler(it, this))
                )
            }
        }
    }

    /**
     * Uses the same phone checks as login, then calls requestGraphicCode(true), so the old message
     * is cleared and any failure is shown to the user.
     */
    fun refreshGraphicCode() = view?.let {
        val phone = it.phone
        when {
            phone.isNullOrEmpty() -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_null))
            }
            phone.isNotEmpty() && (phone.length < 11 || !PhoneUtils.isMobile(phone)) -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_error))
            }
            else -> {
                requestGraphicCode(true)
            }
        }
    }

    /**
     * The graphic code comes from the visible input. If it is empty, a message is shown and no
     * request is made.
     */
    fun sendSmsCode() = view?.let {
        val phone = it.phone
        when {
            phone.isNullOrEmpty() -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_null))
            }
            phone.isNotEmpty() && (phone.length < 11 || !PhoneUtils.isMobile(phone)) -> {
                it.setMsg(BaseApplication.instance.getString(R.string.phone_error))
            }
            else -> {
                val graphicCode = it.graphicCode
                if (graphicCode.isNullOrEmpty()) {
                    it.setMsg(BaseApplication.instance.getString(R.string.graphic_code_null))
                    return@let
                }
                // Unlike login, the message is not cleared here. ClearMessageConsumer clears it in
                // doOnSubscribe when the request is subscribed.
                showLoading()
                subscriptions.add(
                        ApiClient.instance.createService().sendLoginVerifyCode(
                                RequestSigner.phoneGraphicCodeParams(86, phone, graphicCode))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(ClearMessageConsumer(it))
                                .subscribe(SmsSendHandler(it, this), SmsSendErrorHandler(it, this))
                )
            }
        }
    }

    /**
     * Does no phone check of its own. refreshGraphicCode checks the phone first, and the
     * SmsSendHandler path runs only after sendSmsCode has checked it.
     */
    fun requestGraphicCode(showError: Boolean) = view?.let {
        showLoading()
        val phone = it.phone
        // The time is taken once, before the request, so both image URLs built later in
        // GraphicCodeHandler share one value, and each call gives new URLs.
        val time = System.currentTimeMillis()
        // With showError true, the message is cleared now and both handlers may show errors. With
        // false, as after ret 2034, the refresh runs silently.
        if (showError) {
            it.setMsg("")
        }
        subscriptions.add(
                ApiClient.instance.createService().generatePicCode(
                        RequestSigner.phoneParams(phone))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GraphicCodeHandler(it, phone, time, this, showError),
                                GraphicCodeErrorHandler(it, this, showError))
        )
    }

    /**
     * Counts down from 60. setCodeEnabled(false) is applied on subscribe, and
     * CountdownSubscriber.onComplete sets it back to true. It is cancelled with the other
     * subscriptions on detach.
     */
    private fun startCountdown() = view?.let {
        // subscribe(Subscriber) returns no Disposable, so the Subscription is caught in
        // doOnSubscribe and wrapped with Disposables.fromSubscription. This lets disposing
        // subscriptions cancel the timer. CountdownStartConsumer is listed first, so the button is
        // disabled before the subscription is registered.
        RxTimer.countdown(60)
                .doOnSubscribe(CountdownStartConsumer(it))
                .doOnSubscribe { s -> subscriptions.add(Disposables.fromSubscription(s)) }
                .subscribe(CountdownSubscriber(it))
    }

    /**
     * Re-enables login before looking at ret. With ret 1000, token and type are copied from model
     * when it is present, and openMain is called. Any other ret shows the server's msg.
     */
    private class LoginHandler(private val personalView: PersonalView, private val presenter: LoginPresenter) : Consumer<Any> {
        override fun accept(o: Any) {
            val baseModel = o as BaseModel<LoginModel>
            personalView.setLoginEnabled(true)
            baseModel.run {
                if (ret == 1000L) {
                    model?.run {
                        presenter.token = token
                        presenter.userType = type
                    }
                    personalView.openMain()
                } else {
                    personalView.setMsg(msg)
                }
            }

            presenter.hideLoading()
        }
    }

    private class LoginErrorHandler(private val personalView: PersonalView, private val presenter: LoginPresenter) : Consumer<Any> {
        override fun accept(o: Any) {
            val throwable = o as Throwable
            presenter.hideLoading()
            personalView.setLoginEnabled(true)
            // A "401" message returns silently. Loading and the login button have already been
            // restored above.
            if ("401" == throwable.message) {
                return
            }
            // A null or empty message falls back to net_error. Otherwise the throwable's own
            // message is shown as is.
            if (TextUtils.isEmpty(throwable.message)) {
                personalView.setMsg(BaseApplication.instance.getString(R.string.net_error))
            } else {
                personalView.setMsg(throwable.message!!)
            }
        }
    }

    /**
     * On ret 1000, a new user gets the invite field. The invite tips appear only when inviteNotice
     * is non-empty. Then the id is stored as smsId and the countdown starts.
     */
    private class SmsSendHandler(private val personalView: PersonalView, private val presenter: LoginPresenter) : Consumer<Any> {
        override fun accept(o: Any) {
            val baseModel = o as BaseModel<SmsModel>
            baseModel.run {
                if (ret == 1000L) {
                    model?.run {
                        if (newUser) {
                            personalView.setInviteVisibility(View.VISIBLE)
                            if (!TextUtils.isEmpty(inviteNotice)) {
                                personalView.setInviteTips(inviteNotice)
                                personalView.setInviteTipsVisibility(View.VISIBLE)
                            }
                        }
                        presenter.smsId = id
                    }
                    // Runs on every ret of 1000, whether or not model was present.
                    presenter.startCountdown()
                } else {
                    // With ret 2034, a new graphic code is fetched with showError false, so only
                    // this response's msg reaches the user.
                    if (ret == 2034L) {
                        presenter.requestGraphicCode(false)
                    }
                    personalView.setMsg(msg)
                }
            }
            presenter.hideLoading()
        }
    }

    /**
     * Same 401 and empty-message rules as LoginErrorHandler, but no button is re-enabled, because
     * sendSmsCode disables none.
     */
    private class SmsSendErrorHandler(private val personalView: PersonalView, private val presenter: LoginPresenter) : Consumer<Any> {
        override fun accept(o: Any) {
            val throwable = o as Throwable
            presenter.hideLoading()
            if ("401" == throwable.message) {
                return
            }
            if (TextUtils.isEmpty(throwable.message)) {
                personalView.setMsg(BaseApplication.instance.getString(R.string.net_error))
            } else {
                personalView.setMsg(throwable.message!!)
            }
        }
    }

    private class GraphicCodeHandler(private val personalView: PersonalView, private val phone: String?,
                                     private val timestamp: Long,
                                     private val presenter: LoginPresenter,
                                     private val showError: Boolean) : Consumer<Any> {
        override fun accept(o: Any) {
            val baseModel = o as BaseModel<GraphicModel>
            baseModel.apply {
                if (ret == 1000L) {
                    model?.run {
                        personalView.setGraphicCodeInput1Text("") // 清空
                        personalView.setGraphicCodeInput2Text("")
                        personalView.setGraphicCodeInput3Text("")
                        // Each position from 1 to 3 shows that graphic code input and hides the
                        // other two. Any other value leaves all three unchanged, but the
                        // URLs below are still set.
                        when (inputPosition) {
                            1 -> {
                                personalView.setGraphicCodeInput1Visibility(View.VISIBLE)
                                personalView.setGraphicCodeInput2Visibility(View.GONE)
                                personalView.setGraphicCodeInput3Visibility(View.GONE)
                                personalView.focusGraphicCodeInput1()
                            }
                            2 -> {
                                personalView.setGraphicCodeInput1Visibility(View.GONE)
                                personalView.setGraphicCodeInput2Visibility(View.VISIBLE)
                                personalView.setGraphicCodeInput3Visibility(View.GONE)
                                personalView.focusGraphicCodeInput2()
                            }
                            3 -> {
                                personalView.setGraphicCodeInput1Visibility(View.GONE)
                                personalView.setGraphicCodeInput2Visibility(View.GONE)
                                personalView.setGraphicCodeInput3Visibility(View.VISIBLE)
                                personalView.focusGraphicCodeInput3()
                            }
                        }
                        // With phone 13800138000 and timestamp 12345, image 1 gets baseUrl +
                        // "verify/loginPicCode?countryCode=86&phone=13800138000&position=1&time=12345".
                        // Image 2 differs only in position=2.
                        val prefix = ApiClient.instance.baseUrl + "verify/loginPicCode?countryCode=86&phone=$phone&position="
                        personalView.setGraphicCodeImage1(prefix + "1&time=" + timestamp)
                        personalView.setGraphicCodeImage2(prefix + "2&time=" + timestamp)
                    }
                } else {
                    // A failed ret is shown only when showError is true, so silent refreshes hide
                    // server failures.
                    if (showError) {
                        personalView.setMsg(msg)
                    }
                }
            }
            presenter.hideLoading()
        }
    }

    /**
     * hideLoading always runs first. A 401 returns silently whatever showError is, and other
     * errors are shown only when showError is true.
     */
    private class GraphicCodeErrorHandler(private val personalView: PersonalView,
                                          private val presenter: LoginPresenter,
                                          private val showError: Boolean) : Consumer<Any> {
        override fun accept(o: Any) {
            val throwable = o as Throwable
            presenter.hideLoading()
            if ("401" == throwable.message) {
                return
            }
            if (TextUtils.isEmpty(throwable.message)) {
                if (showError) {
                    personalView.setMsg(BaseApplication.instance.getString(R.string.net_error))
                }
            } else {
                if (showError) {
                    personalView.setMsg(throwable.message!!)
                }
            }
        }
    }

    /**
     * Used as a doOnSubscribe hook. Its argument, the upstream Disposable, is ignored.
     */
    private class ClearMessageConsumer(private val personalView: PersonalView) : Consumer<Any> {
        override fun accept(o: Any) {
            personalView.setMsg("")
        }
    }

    /**
     * Runs once at subscription, before any tick. It disables the code button, moves focus to the
     * SMS input and switches the button text to color_7c7eaa.
     */
    private class CountdownStartConsumer(private val personalView: PersonalView) : Consumer<Any> {
        override fun accept(o: Any) {
            personalView.setCodeEnabled(false)
            personalView.focusSmsCode()
            personalView.setCodeTextColor(BaseApplication.instance.resources.getColor(R.color.color_7c7eaa))
        }
    }

    private class CountdownSubscriber(private val personalView: PersonalView) : Subscriber<Any> {
        override fun onSubscribe(s: Subscription?) {
            // Asks for unbounded demand, so every tick is delivered and no further request calls
            // are needed.
            s?.request(Long.MAX_VALUE)
        }

        override fun onComplete() {
            // Only completion restores the color, the code_resend label and setCodeEnabled(true).
            // onError just prints the stack trace.
            personalView.setCodeTextColor(BaseApplication.instance.resources.getColor(R.color.color_ffffff))
            personalView.setCodeTextRes(R.string.code_resend)
            personalView.setCodeEnabled(true)
        }

        override fun onNext(t: Any) {
            // Each item is cast to Long before display. An item of any other type would throw
            // ClassCastException here.
            onTick(t as Long)
        }

        @SuppressLint("SetTextI18n")
        private fun onTick(t: Long?) {
            // With t = 42, the button reads the code_resend text followed by "（42s）", written with
            // full-width parentheses.
            personalView.setCodeText(BaseApplication.instance.getString(R.string.code_resend) + "（${t}s）")
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
        }
    }
}
