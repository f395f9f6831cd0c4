/*
 * Runs the home screen for a RankingView: each load method sends one signed request on the IO
 * scheduler, handles the reply on the main thread and pushes formatted values to the attached
 * view, adding every subscription to the shared subscriptions container. Account info stores the
 * diamond list and the VOB balance, which showDiamonds and collectDiamond later read and change.
 * Account info can also lead into the first-open remedy dialog or the daily sign-in gift request.
 * The red packet flow needs createRedPacketDialog to run first. Profile fields are written to
 * cached preferences, and errors whose message is exactly "401" are never shown.
 */
package com.brisalio.glvo.presenter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.DecimalUtils
import com.chen.common.util.RxTimer
import com.chen.common.widget.custom.bubble.Diamond
import com.chen.network.api.ApiClient
import com.chen.network.bean.RedPacketDetailModel
import com.chen.network.bean.SignInDashboardModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.RankingView
import com.brisalio.glvo.dialog.InviteDialog
import com.brisalio.glvo.dialog.RedPacketDialog
import com.brisalio.glvo.dialog.RemedyDialog
import com.brisalio.glvo.dialog.RemedyFirstDialog
import com.brisalio.glvo.dialog.RemedyGiftDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomePresenter : BasePresenter<RankingView>() {

    /**
     * Last diamond list from a successful account load, null until then; showDiamonds reads it and
     * collectDiamond removes entries from it.
     */
    private var diamonds: MutableList<Diamond>? = null
    /**
     * Stays null until createRedPacketDialog runs. While it is null, showRedPacketDetail shows
     * nothing and receiveRedPacket updates no dialog.
     */
    private var redPacketDialog: RedPacketDialog? = null
    /**
     * Balance text with trailing zeros stripped, starting at "0". loadAccountInfo replaces it and
     * collectDiamond adds to it locally.
     */
    private var vob = "0"


    /**
     * Each of these properties reads and writes through CachePreference under the key shown, with
     * the literal as its default.
     */
    private var nickname by CachePreference(BaseApplication.instance, "nickname", "")
    private var headImg by CachePreference(BaseApplication.instance, "headImg", "")
    private var hasSetPayPwd by CachePreference(BaseApplication.instance, "hasSetPayPwd", false)
    private var powerTipClick by CachePreference(BaseApplication.instance, "powerTipClick", false)
    private var phone by CachePreference(BaseApplication.instance, "phone", "")
    private var realName by CachePreference(BaseApplication.instance, "realName", "")
    private var realIdCard by CachePreference(BaseApplication.instance, "realIdCard", "")
    private var isOtcShow: Boolean by CachePreference(BaseApplication.instance, "isOtcShow", false)
    /**
     * Time in milliseconds when the gift window was last stamped (first open or a successful gift
     * reply). The default 0 lets the first qualifying account load request the gift.
     */
    private var requestGiftTime by CachePreference(BaseApplication.instance, "requestGiftTime", 0L)


    /**
     * Binds the dialog to whichever activity is current at call time, so it must be created again
     * if that activity changes.
     */
    fun createRedPacketDialog() {
        redPacketDialog = RedPacketDialog(AppManager.instance.currentActivity())
    }

    /**
     * Does nothing when no list has loaded or no view is attached. Otherwise it caps the list at
     * ten: with 15 diamonds, only the first ten reach the view, through a subList view of the
     * stored list.
     */
    fun showDiamonds() {
        if (diamonds == null || view == null) {
            return
        }
        var result = diamonds
        if (result!!.size > 10) {
            result = result.subList(0, 10)
        }
        view!!.showDiamonds(result!!)
    }

    /**
     * Returns null when no view is attached and Unit once the request is queued; the return value
     * says nothing about the request's outcome.
     */
    fun loadNotices(): Unit? {
        val localView = view
                ?: return null
        subscriptions.add(ApiClient.instance.createService().getNoticeList(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val model = result.model
                // Titles are joined with four spaces and nothing after the last, so A, B, C become
                // "A    B    C". A null or empty list leaves the notice unchanged, and request
                // errors are ignored.
                if (model != null && model.isNotEmpty()) {
                    val title = StringBuilder()
                    val lastPosition = model.size - 1
                    for (i in model.indices) {
                        val item = model[i]
                        title.append(item.title)
                        if (i != lastPosition) {
                            title.append("    ")
                        }
                    }
                    localView.setNotice("${title}")
                }
            }) {})
        return Unit
    }

    fun loadUserInfo(): Unit? {
        val localView = view
                ?: return null
        subscriptions.add(ApiClient.instance.createService().getUserInfo(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.ret == 1000L) {
                    // A ret of 1000 counts as success. Any other code shows result.msg instead.
                    val model = result.model
                    if (model != null) {
                        // Until the power tip has been clicked, a missing real name or ID card
                        // number shows the power tip.
                        if (!powerTipClick) {
                            if (TextUtils.isEmpty(model.realName) || TextUtils.isEmpty(model.realIdCard)) {
                                localView.setPowerTipVisibility(View.VISIBLE)
                            }
                        }
                        if (!TextUtils.isEmpty(model.headImg)) {
                            // The cached head image is the URL prefix plus the path. An empty
                            // headImg keeps the earlier cached value.
                            headImg = model.fileUrlPrefix + model.headImg
                        }
                        // These fields are overwritten on every success, even with empty values.
                        nickname = model.nickname
                        hasSetPayPwd = model.hasSetPayPwd
                        realName = model.realName
                        realIdCard = model.realIdCard
                        phone = model.phone
                    }
                } else {
                    localView.showMessage(result.msg)
                }
            }, { throwable ->
                if ("401" != throwable.message) {
                    // A null or empty error message shows the generic net_error string; any other
                    // message except "401" is shown as is.
                    if (TextUtils.isEmpty(throwable.message)) {
                        localView.showMessageResId(R.string.net_error)
                    } else {
                        localView.showMessage("${throwable.message}")
                    }
                }
            })
        )
        return Unit
    }

    fun loadRanking(): Unit? {
        val localView = view
                ?: return null
        subscriptions.add(ApiClient.instance.createService().getMineInfo(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.ret == 1000L) {
                    val model = result.model
                    if (model != null) {
                        // Totals are shown with trailing zeros stripped by DecimalUtils.
                        localView.setTotalPeople(DecimalUtils.stripTrailingZeros(model.totalRichPeople))
                        localView.setTotalVob(DecimalUtils.stripTrailingZeros(model.totalRichDiamond))
                        // A disabled red packet hides its entry with GONE, so it takes no layout
                        // space.
                        localView.setRedPacketVisibility(if (model.redPacketEnabled) View.VISIBLE else View.GONE)
                        val powers = model.powerList
                        // A null power list leaves the powers already shown untouched.
                        if (powers != null) {
                            localView.showPowers(powers)
                        }
                    }
                } else {
                    localView.showMessage(result.msg)
                }
            }, { throwable ->
                if ("401" != throwable.message) {
                    if (TextUtils.isEmpty(throwable.message)) {
                        localView.showMessageResId(R.string.net_error)
                    } else {
                        localView.showMessage("${throwable.message}")
                    }
                }
            })
        )
        return Unit
    }

    fun loadAccountInfo(isShowLoading: Boolean): Unit? {
        val localView = view
                ?: return null
        // Loading is hidden on every outcome, so passing false only skips the show call.
        if (isShowLoading) {
            showLoading()
        }
        subscriptions.add(ApiClient.instance.createService().getPersonalAccountInfo(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.ret == 1000L) {
                    val model = result.model
                    if (model != null) {
                        //VOB
                        vob = DecimalUtils.stripTrailingZeros(model.diamondTotal)
                        localView.setVob("VOB  $vob")
                        //挖矿动力值
                        val power = DecimalUtils.stripTrailingZeros(model.power)
                        localView.setPower("挖矿动力  $power")
                        //是否显示连续签到补救
                        if (model.isFirstOpen) {
                            // First open stamps the gift time and shows the remedy-first dialog,
                            // which leads to the invite dialog. The gift request is skipped on
                            // this load.
                            requestGiftTime = System.currentTimeMillis()
                            showRemedyFirstDialog()
                        } else if (isShowLoading && System.currentTimeMillis() - requestGiftTime >= 24 * 60 * 60 * 1000) {
                            requestSignInGift()
                        }
                        localView.setCurrencyNum(model.currencyNum)
                        //钻石
                        if (model.diamondList == null) {
                            // A null list shows an empty grid but keeps the earlier stored list in
                            // diamonds.
                            localView.showDiamonds(ArrayList<Diamond>())
                        } else {
                            // The model's own list is stored, so later removals in collectDiamond
                            // act on it directly.
                            diamonds = model.diamondList
                            showDiamonds()
                        }
                    }
                } else {
                    localView.showMessage(result.msg)
                }
                // Loading and refresh are finished on every outcome, including a non-1000 ret
                // and a failed request.
                localView.finishRefresh()
                hideLoading()
            }, { throwable ->
                localView.finishRefresh()
                hideLoading()
                if ("401" != throwable.message) {
                    if (TextUtils.isEmpty(throwable.message)) {
                        localView.showMessageResId(R.string.net_error)
                    } else {
                        localView.showMessage("${throwable.message}")
                    }
                }
            }))
        return Unit
    }

    /**
     * receiveRedPacket also calls this with false to redraw the dialog after an unexpected claim
     * code.
     */
    fun loadRedPacketDetail(isShowLoading: Boolean): Unit? {
        val localView = view
                ?: return null
        if (isShowLoading) {
            showLoading()
        }
        subscriptions.add(ApiClient.instance.createService().getRedPacketDetail(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.ret == 1000L) {
                    val model = result.model
                    if (model != null) {
                        showRedPacketDetail(model)
                    }
                } else {
                    localView.showMessage(result.msg)
                }
                // Runs for both success and server-side failure codes.
                hideLoading()
            }, { throwable ->
                hideLoading()
                if ("401" != throwable.message) {
                    if (TextUtils.isEmpty(throwable.message)) {
                        localView.showMessageResId(R.string.net_error)
                    } else {
                        localView.showMessage("${throwable.message}")
                    }
                }
            }))
        return Unit
    }

    private fun requestSignInGift(): Unit? {
        val localView = view
                ?: return null
        subscriptions.add(ApiClient.instance.createService().getGiftForToday(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.ret == 1000L) {
                    val model = result.model
                    if (model != null) {
                        // The stamp is set only on a successful reply with a model, so a failed
                        // request is tried again on the next qualifying load.
                        requestGiftTime = System.currentTimeMillis()
                        // A positive day count goes to the gift dialog, which also needs state
                        // "ALLOW". Otherwise the daily power goes to the remedy dialog, which is
                        // skipped when empty.
                        if (model.days > 0) {
                            showGiftDialog(model)
                        } else {
                            showPowerRemedyDialog(model.dailyPower)
                        }
                    }
                } else {
                    localView.showMessage(result.msg)
                }
            }, { throwable ->
                if ("401" != throwable.message) {
                    if (TextUtils.isEmpty(throwable.message)) {
                        localView.showMessageResId(R.string.net_error)
                    } else {
                        localView.showMessage("${throwable.message}")
                    }
                }
            }))
        return Unit
    }

    @SuppressLint("SetTextI18n")
    private fun showRedPacketDetail(model: RedPacketDetailModel) {
        // Without a created dialog the detail reply is dropped.
        val dialog = redPacketDialog ?: return
        dialog.showSafely()
        dialog.setCanDismiss(true)
        // When both the amount and the market value are present, the packet is already won and
        // only the result is shown.
        if (!TextUtils.isEmpty(model.redPacketAmount) && !TextUtils.isEmpty(model.marketValue)) {
            val vobNumber = DecimalUtils.stripTrailingZeros(model.redPacketAmount)
            val rmbNumber = DecimalUtils.stripTrailingZeros(model.marketValue)
            dialog.showWinResult(vobNumber, rmbNumber)
        } else {
            if (model.timePoints != null) {
                val title = StringBuilder()
                title.append("每天")
                val pointList = model.timePoints
                // Each time point adds its text before the first colon plus a separator, so
                // ["10:00","20:30"] builds the header, "10", a separator, "20" and a separator.
                for (i in pointList!!.indices) {
                    val text = pointList[i]
                    title.append(text.split(":")[0])
                    title.append("点、")
                }
                // The delete removes only the last character, the trailing separator mark. An
                // empty point list adds no separator, so the closing text is appended directly.
                if (title.endsWith("点、")) {
                    title.delete(title.length - 1, title.length)
                    title.append("准时开抢，记得定好闹钟哦~")
                    dialog.setTitle("$title")
                } else {
                    title.append("准时开抢，记得定好闹钟哦~")
                    dialog.setTitle("$title")
                }
            }
            // State "ENDED" shows the failure tip. Any other state starts a countdown from
            // timestamp divided by 1000, for example 90000 gives 90.
            if ("ENDED" == model.state) {
                dialog.showFailTip(model.quantity, model.time)
                dialog.showFailed()
            } else {
                dialog.showCountdown()
                dialog.startCountdown(model.timestamp / 1000)
                dialog.setOnButtonClick {
                    dialog.showWaitTip()
                    // The dialog cannot be dismissed while a claim is in flight. Success, a
                    // request error, or the detail reload for other codes allows dismissal again.
                    dialog.setCanDismiss(false)
                    receiveRedPacket()
                }
            }
        }
    }

    /**
     * Does not check for an attached view; the dialog updates go through safe calls on
     * redPacketDialog.
     */
    private fun receiveRedPacket() {
        subscriptions.add(ApiClient.instance.createService().receiveRedPacket(RequestSigner.signedParams())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result.ret) {
                    1000L -> {
                        redPacketDialog?.setCanDismiss(true)
                        val model = result.model
                        if (model != null) {
                            if (redPacketDialog != null) {
                                val vobNumber = DecimalUtils.stripTrailingZeros(model.redPacketAmount)
                                val rmbNumber = DecimalUtils.stripTrailingZeros(model.marketValue)
                                redPacketDialog?.showWinResult(vobNumber, rmbNumber)
                            }
                        }
                    }

                    // These codes retry the claim after 500 ms, repeating for as long as the
                    // server returns them. The dialog stays non-dismissable during the retries.
                    1005L, 4009L -> {
                        subscriptions.add(
                            RxTimer.delayMillis(500).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    receiveRedPacket()
                                }) {})
                    }

                    else -> {
                        // Other codes reload the detail without a loading indicator. That reload
                        // redraws the dialog and allows dismissal again.
                        loadRedPacketDetail(false)
                    }
                }
            }, { throwable ->
                redPacketDialog?.setCanDismiss(true)
                if ("401" != throwable.message) {
                    if (TextUtils.isEmpty(throwable.message)) {
                        view?.showMessageResId(R.string.net_error)
                    } else {
                        view?.showMessage("${throwable.message}")
                    }
                }
            })
        )
    }

    private fun showRemedyFirstDialog() {
        val remedyFirstDialog = RemedyFirstDialog(AppManager.instance.currentActivity(), false)
        remedyFirstDialog.showSafely()
        // Confirming closes this dialog and opens the invite dialog; its invite button asks the
        // view, if attached, to open the invitation.
        remedyFirstDialog.setOnConfirmClick {
            remedyFirstDialog.dismissSafely()
            showInviteDialog()
        }
    }

    private fun showInviteDialog() {
        val inviteDialog = InviteDialog(AppManager.instance.currentActivity())
        inviteDialog.showSafely()
        inviteDialog.setInviteClickListener {
            inviteDialog.dismissSafely()
            view?.openInvitation()
        }
    }

    private fun showGiftDialog(model: SignInDashboardModel.Gift) {
        // Any state other than "ALLOW" shows no gift dialog.
        if (model.state != "ALLOW") {
            return
        }
        val remedyGiftDialog = RemedyGiftDialog(AppManager.instance.currentActivity())
        remedyGiftDialog.showSafely()
        remedyGiftDialog.setPowerText("动力值+" + model.dailyPower)
        // The day count fills both the streak length and the gift size.
        remedyGiftDialog.setDayText("您已连续签到" + model.days + "天，恭喜您获得" + model.days + "天礼包！")
        remedyGiftDialog.setButtonClickListener {
            remedyGiftDialog.dismissSafely()
            view?.openSign()
        }
    }

    private fun showPowerRemedyDialog(power: String?) {
        // A null or empty power value shows no dialog.
        if (TextUtils.isEmpty(power)) {
            return
        }
        val remedyDialog = RemedyDialog(AppManager.instance.currentActivity())
        remedyDialog.showSafely()
        remedyDialog.setPowerText("动力值+$power")
        // The dialog closes itself after RxTimer.delay(3) fires; no button is wired.
        RxTimer.delay(3).subscribe { remedyDialog.dismissSafely() }
    }

    /**
     * Sends the receive request with recordParams built from the diamond id; its result and errors
     * are ignored.
     */
    private fun collectDiamondRequest(id: String): Unit? {
        if (view == null) {
            return null
        }
        subscriptions.add(ApiClient.instance.createService().receiveDiamonds(RequestSigner.recordParams(id))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }) {
            })
        return Unit
    }

    /**
     * Resets the cached OTC flag every time a presenter is created; only loadApps sets it back to
     * true.
     */
    init {
        isOtcShow = false
    }

    /**
     * The balance is updated locally without waiting for the receive request, which runs in the
     * background.
     */
    fun collectDiamond(diamond: Diamond) {
        collectDiamondRequest(diamond.id)
        if (!TextUtils.isEmpty(diamond.diamond)) {
            // The new balance is DecimalUtils.add of the old text and the diamond's amount. A
            // diamond with an empty amount leaves the balance unchanged.
            vob = DecimalUtils.add(vob, diamond.diamond)
            view?.setVob("VOB  $vob")
        }
        // Removal changes the stored list only. The next showDiamonds call shows the rest, so with
        // 11 stored, the eleventh then fills the tenth slot.
        diamonds?.remove(diamond)
    }

    fun loadApps(): Unit? {
        if (view == null) {
            return null
        }
        subscriptions.add(
            ApiClient.instance.createService().getApplicationList(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.ret == 1000L) {
                        val model = result.model
                        if (model != null && model.isNotEmpty()) {
                            // Each "OTC" entry sets the cached flag and posts VISIBLE under
                            // OTC_VISIBILITY. When there is no such entry, or the request fails,
                            // nothing is posted.
                            for (it in model) {
                                if ("OTC" == it.key) {
                                    isOtcShow = true
                                    subscriptions.post("OTC_VISIBILITY", View.VISIBLE)
                                }
                            }
                        }
                    }
                })
                {

                }
        )
        return Unit
    }

    fun selectMainPage() {
        // Posts the value 2 under SELECT_MAIN_PAGE through subscriptions.
        subscriptions.post("SELECT_MAIN_PAGE", 2)
    }
}
