/*
 * Coordinates the sign-in screen. loadDashboard fetches the dashboard, while remedySignIn and
 * takeGift send their own requests, and on success their consumers call loadDashboard to refresh
 * the screen. Every request shows loading and every consumer path hides it. On a successful remedy
 * or gift, loading is hidden only after the follow-up reload. DashboardConsumer writes currentDay
 * and remedySignIn reads it.
 */
package com.brisalio.glvo.presenter

import com.chen.common.base.BasePresenter
import com.chen.network.api.ApiClient
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.contract.SignInView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignPresenter : BasePresenter<SignInView>() {

    /**
     * Stays at its default of 0 until a dashboard loads, so remedySignIn skips only day 0 before
     * then.
     */
    internal var currentDay: Int = 0

    /**
     * Lets the request consumers hide the loading indicator.
     */
    internal fun dismissLoading() {
        hideLoading()
    }

    /**
     * Returns Unit even when the day is skipped, so null only means that no view was attached.
     */
    fun remedySignIn(day: Int): Unit? {
        val view = view ?: return null
        // The current day is skipped with no message and no loading. For example, with currentDay
        // 15, remedySignIn(15) does nothing while 14 is sent.
        if (day != currentDay) {
            showLoading()
            subscriptions.add(ApiClient.instance
                    .createService()
                    .signInRemedy(RequestSigner.dayParams(day))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(GiftConsumer(view, this, day),
                            GiftErrorConsumer(view, this, day)))
        }
        return Unit
    }

    fun takeGift(type: String): Unit? {
        val view = view ?: return null
        showLoading()
        subscriptions.add(ApiClient.instance
                .createService()
                .takeGift(RequestSigner.typeParams(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckInConsumer(view, this, type),
                        CheckInErrorConsumer(view, this, type)))
        return Unit
    }

    /**
     * CheckInConsumer and GiftConsumer call this after a success, so showLoading runs again while
     * loading is still shown. DashboardConsumer or DashboardErrorConsumer then hides it.
     */
    fun loadDashboard(): Unit? {
        val view = view ?: return null
        showLoading()
        subscriptions.add(ApiClient.instance.createService()
                .getSignInDashboard(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DashboardConsumer(view, this),
                        DashboardErrorConsumer(view, this)))
        return Unit
    }
}
