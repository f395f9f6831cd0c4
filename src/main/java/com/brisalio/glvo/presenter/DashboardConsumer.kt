package com.brisalio.glvo.presenter

import com.chen.network.bean.BaseModel
import com.chen.network.bean.SignInDashboardModel
import com.brisalio.glvo.contract.SignInView
import io.reactivex.functions.Consumer

internal class DashboardConsumer(private val view: SignInView,
                                 private val presenter: SignPresenter)
    : Consumer<BaseModel<SignInDashboardModel>> {
    @Throws(Exception::class)
    override fun accept(response: BaseModel<SignInDashboardModel>) {
        // Loading is hidden after either branch, including a success with a null model.
        if (response.ret == 1000L) {
            val dashboard = response.model
            if (dashboard != null) {
                view.showCountdown(dashboard.signInDays)
                view.showTimeRange(dashboard.dailyPower, dashboard.giftDistanceDays)
                val year = dashboard.year
                val month = dashboard.month
                // Stored so remedySignIn can skip the current day.
                presenter.currentDay = dashboard.currentDay
                view.showSignInStatus(year, month, dashboard.currentDay)
                view.setNotice(year.toString() + "年" + month + "月")
                view.setDaysLeft(dashboard.remedyToken)
                val records = dashboard.dailyRecords
                if (records != null) {
                    // Each record is marked before resetSignIn; a null list skips both calls.
                    for (record in records) {
                        view.showSignInReward(year, month, record.day, record.state)
                    }
                    view.resetSignIn()
                }

                val gifts = dashboard.gifts
                if (gifts != null) {
                    view.showGifts(gifts)
                }
                // Rule text goes to setDateText; null gifts leave the gift view untouched.
                view.setDateText(dashboard.rule)
            }
        } else {
            view.showMessage(response.msg)
        }
        presenter.dismissLoading()
    }
}
