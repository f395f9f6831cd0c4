/*
 * Loads a paged list of forecast items and runs the betting flow for one of them. loadProphets
 * requests a page and passes the records to the view, replacing the list on page 1 and appending
 * on later pages; reload restarts at page 1. The betting chain runs buy, then the detail request,
 * then the bet dialog, then the password dialog, then placeBet, then the success dialog. buy
 * stores the chosen item in prophet and the chosen option in selectedItem, and every later step
 * reads that shared state, so buy must come first.
 */
package com.brisalio.glvo.presenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.DecimalUtils
import com.chen.network.api.ApiClient
import com.chen.network.bean.ProphetDetailModel
import com.chen.network.bean.ProphetModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.ProphetView
import com.brisalio.glvo.dialog.ProphetDialog
import com.brisalio.glvo.dialog.ProphetSuccessDialog
import com.brisalio.glvo.dialog.PwdDialog
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity
import com.brisalio.glvo.ui.web.WebActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProphetPresenter: BasePresenter<ProphetView>() {

    /**
     * Both values come from the CachePreference store and are used only to build the wallet page
     * URL for recharging.
     */
    private var token: String by CachePreference(BaseApplication.instance, "token", "")
    private var userType: String by CachePreference(BaseApplication.instance, "userType", "")
    /**
     * When false, the bet dialog hides its buy button and the shortage message leaves out "购买".
     */
    private var isOtcShow: Boolean by CachePreference(BaseApplication.instance, "isOtcShow", false)
    private var hasSetPayPwd: Boolean by CachePreference(BaseApplication.instance, "hasSetPayPwd", false)
    /**
     * The next page to request. It advances only after a non-empty page arrives, so a failed,
     * rejected or empty response leaves it unchanged and the next load asks for the same page
     * again.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * Set by buy and read later by showBetDialog, placeBet and showSuccessDialog. The last two use
     * prophet!!, so they throw if buy never stored an item.
     */
    private var prophet: ProphetModel.Prophet? = null
    private var selectedItem = ""
    /**
     * Kept so placeBet can close the password dialog after success. On failure it stays open and
     * the user can retry.
     */
    private var pwdDialog: PwdDialog? = null

    fun reload() {
        page = 1
        loadProphets(false)
    }

    /**
     * Returns null and sends no request when no view is attached; otherwise it returns Unit once
     * the request is subscribed.
     */
    fun loadProphets(showLoading: Boolean): Unit? {
        val view = this.view ?: return null
        if (showLoading) {
            showLoading()
        }
        subscriptions.add(
            ApiClient.instance.createService().getProphetPage(
                RequestSigner.pageParams(page, pageSize)
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A ret of 1000 means success; any other code shows the server's msg.
                    if (it.ret == 1000L) {
                        val model = it.model
                        if (model != null) {
                            val prophets = model.records
                            if (prophets != null) {
                                // An empty page means no more data, and page is not advanced. A
                                // null model or null records changes nothing in the list, but the
                                // indicators below are still stopped.
                                if (prophets.isEmpty()) {
                                    view.setNoMoreData()
                                } else {
                                    // For example, after reload page is 1, so showProphets
                                    // replaces the list and page becomes 2; the next load-more
                                    // then requests page 2 and appends it.
                                    if (page == 1) {
                                        view.showProphets(prophets)
                                    } else {
                                        view.appendProphets(prophets)
                                    }
                                    ++page
                                }
                            }
                        }
                    } else {
                        view.showMessage(it.msg)
                    }
                    // The refresh and load-more indicators are both stopped on every success path,
                    // whichever one started the request.
                    hideLoading()
                    view.finishRefresh()
                    view.finishLoadMore()
                }, {
                    hideLoading()
                    view.finishRefresh()
                    view.finishLoadMore()
                    // a "401" error is not shown to the user
                    if (it.message != "401") {
                        if (TextUtils.isEmpty(it.message)) {
                            view.showMessageResId(R.string.net_error)
                        } else {
                            view.showMessage(it.message!!)
                        }
                    }
                })
        )
        return Unit
    }

    /**
     * string is the option key that showBetDialog compares with "ITEM1" and "ITEM2"; any other
     * value selects item 3.
     */
    fun buy(string: String, model: ProphetModel.Prophet): Unit? {
        val view = this.view ?: return null
        // Without a pay password the user is asked to set one, and nothing is stored or requested.
        if (!hasSetPayPwd) {
            AccountChecker.showSetPwdDialog(AppManager.instance.currentActivity())
        } else {
            this.prophet = model
            selectedItem = string
            showLoading()
            subscriptions.add(
                ApiClient.instance.createService().getProphetDetail(
                    RequestSigner.signedParams()
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.ret == 1000L) {
                            val detail = it.model
                            // A null detail shows no dialog, but loading is still hidden.
                            if (detail != null)
                                showBetDialog(detail)
                        } else {
                            view.showMessage(it.msg)
                        }
                        hideLoading()
                    }, {
                        hideLoading()
                        if (it.message != "401") {
                            if (TextUtils.isEmpty(it.message)) {
                                view.showMessageResId(R.string.net_error)
                            } else {
                                view.showMessage(it.message!!)
                            }
                        }
                    })
            )
        }
        return Unit
    }

    private fun placeBet(password: String, money: String) {
        val view = view ?: return
        showLoading()
        val prophetId = prophet!!.id
        subscriptions.add(
            ApiClient.instance.createService().participateForecast(
                RequestSigner.forecastParams(prophetId, selectedItem, money, password)
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.ret == 1000L) {
                        // The dialog is dismissed only when the bet is accepted.
                        pwdDialog?.dismissSafely()
                        showSuccessDialog()
                    } else {
                        view.showMessage(it.msg)
                    }
                    hideLoading()
                }, {
                    hideLoading()
                    if (it.message != "401") {
                        if (TextUtils.isEmpty(it.message)) {
                            view.showMessageResId(R.string.net_error)
                        } else {
                            view.showMessage(it.message!!)
                        }
                    }
                })
        )
    }

    private fun showBetDialog(model: ProphetDetailModel) {
        val context = AppManager.instance.currentActivity()
        val balance = DecimalUtils.stripTrailingZeros(model.balance)
        val minimumBetAmount = DecimalUtils.stripTrailingZeros(model.minimumBetAmount)
        val dialog = ProphetDialog(context, false)
        dialog.showSafely()
        // The dialog is already visible, so the buy button is hidden after it appears.
        if (!isOtcShow) {
            dialog.setBuyVisibility(View.GONE)
        }
        // If no item is stored, the forecast text, rate and balance text are left unset.
        prophet?.let {
            val rate: String
            when (selectedItem) {
                "ITEM1" -> {
                    dialog.setForecastText(it.item1Title)
                    rate = it.item1Odds
                }
                "ITEM2" -> {
                    dialog.setForecastText(it.item2Title)
                    rate = it.item2Odds
                }
                else -> {
                    dialog.setForecastText(it.item3Title)
                    rate = it.item3Odds
                }
            }
            // The odds string of the chosen option is parsed as a number for the dialog.
            dialog.setRate(rate.toDouble())
            dialog.setBalanceText("当前可用余额为：${balance}VOB，最低押注${minimumBetAmount}VOB")
        }
        dialog.setOnBuyClick {
            dialog.dismissSafely()
            // Posts an event asking for main page index 1, then leaves the current screen.
            subscriptions.post("SELECT_MAIN_PAGE", 1)
            context.onBackPressed()
        }
        dialog.setOnRechargeClick {
            dialog.dismissSafely()
            val intent = Intent(context, WebActivity::class.java)
            // Opens the wallet page of the web view with the cached token and userType.
            intent.putExtra("url", "https://h5.example/index.html?token=${token}&userType=${userType}#/wallet")
            context.startActivity(intent)
        }
        dialog.setOnConfirmClick {
            val money = dialog.getInputText()
            if (TextUtils.isEmpty(money) || money == "." || money == "0" || money == "0.") {
                dialog.setMsgText("最低押注${minimumBetAmount}VOB")
                dialog.setMsgVisibility(View.VISIBLE)
                return@setOnConfirmClick
            } else if (money.toDouble() < minimumBetAmount.toDouble()) {
                dialog.setMsgText("最低押注${minimumBetAmount}VOB")
                dialog.setMsgVisibility(View.VISIBLE)
                return@setOnConfirmClick
            } else if (money.toDouble() > balance.toDouble()) {
                dialog.setMsgText(if (isOtcShow) "VOB不足，快去“购买”或“充值”" else "VOB不足，快去“充值")
                dialog.setMsgVisibility(View.VISIBLE)
                return@setOnConfirmClick
            }
            dialog.dismissSafely()
            // The input is read again after the dialog is dismissed; it is the same text that was
            // just validated.
            showPwdDialog(dialog.getInputText())
        }
    }

    private fun showPwdDialog(money: String) {
        val context = AppManager.instance.currentActivity()
        val dialog = PwdDialog(context, false)
        dialog.showSafely()
        // The callback receives the entered password, and placeBet uses the amount captured when
        // this dialog was created.
        dialog.setOnInputFinishListener {
            placeBet(it,money)
        }
        dialog.setOnForgetListener {
            context.startActivity(Intent(context, CheckTraderPwdActivity::class.java))
        }
        // Each call replaces the stored reference, so only the latest password dialog can be
        // dismissed by placeBet.
        pwdDialog = dialog
    }

    private fun showSuccessDialog() {
        val context = AppManager.instance.currentActivity()
        val dialog = ProphetSuccessDialog(context)
        dialog.showSafely()
        // Shows the end time of the item stored by buy.
        dialog.setEndTime(prophet!!.endTime)
        dialog.setOnMyProphetClick {
            dialog.dismissSafely()
            // The view may be detached by the time this is clicked, so the call is skipped when it
            // is null.
            view?.openForecast()
        }
    }
}
