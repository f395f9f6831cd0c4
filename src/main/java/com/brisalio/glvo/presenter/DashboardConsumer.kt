/*
 * Renders the sign-in dashboard into SignInView when ret is 1000, or shows the server msg
 * otherwise. On both paths dismissLoading runs last, which closes the loading started by
 * loadDashboard. A ret of 1000 with a null model changes nothing on the view.
 */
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
        if (response.ret == 1000L) {
            val dashboard = response.model
            if (dashboard != null) {
                view.showSignInDays(dashboard.signInDays)
                view.showReward(dashboard.dailyPower, dashboard.giftDistanceDays)
                val year = dashboard.year
                val month = dashboard.month
                // Stored on the presenter so that remedySignIn can skip a remedy request for this
                // day.
                presenter.currentDay = dashboard.currentDay
                view.scrollToDate(year, month, dashboard.currentDay)
                // The month is appended as it is, without zero padding, between the year and the
                // month character.
                view.setDate(year.toString() + "年" + month + "月")
                view.setRemedyCost(dashboard.remedyToken)
                val records = dashboard.dailyRecords
                if (records != null) {
                    // Each record is marked before updateCalendar; a null list skips both calls.
                    for (record in records) {
                        view.markRecord(year, month, record.day, record.state)
                    }
                    view.updateCalendar()
                }

                val gifts = dashboard.gifts
                if (gifts != null) {
                    view.showGifts(gifts)
                }
                // Rule text goes to setRule; null gifts leave the gift view untouched.
                view.setRule(dashboard.rule)
            }
        } else {
            view.showMessage(response.msg)
        }
        // Placed outside the ret check so loading is hidden on success, on failure and when the
        // model is null.
        presenter.dismissLoading()
    }
}
