/*
 * Handles the signInRemedy response. On ret 1000 it shows a message built from the returned gift's
 * days, if a gift came back, and then reloads the dashboard. Otherwise it hides loading and shows
 * msg.
 */
package com.brisalio.glvo.presenter

import com.chen.network.bean.BaseModel
import com.chen.network.bean.SignInDashboardModel
import com.brisalio.glvo.contract.SignInView
import io.reactivex.functions.Consumer

internal class GiftConsumer(private val view: SignInView,
                            private val presenter: SignPresenter,
                            private val day: Int)
    : Consumer<BaseModel<SignInDashboardModel.Gift?>> {

    @Throws(Exception::class)
    override fun accept(response: BaseModel<SignInDashboardModel.Gift?>) {
        if (response.ret == 1000L) {
            val gift = response.model
            if (gift != null) {
                // gift.days fills both numbers, so days of 7 puts 7 in each place.
                view.showMessage("你已连续签到" + gift.days
                        + "天，恭喜您获得" + gift.days + "天礼包！")
            }
            // Runs even when gift is null, and loading stays shown until DashboardConsumer hides
            // it.
            presenter.loadDashboard()
        } else {
            presenter.dismissLoading()
            view.showMessage(response.msg)
        }
    }
}
