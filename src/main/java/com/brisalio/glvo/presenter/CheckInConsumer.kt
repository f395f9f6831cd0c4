/*
 * Handles the takeGift response for SignPresenter: a ret of 1000 shows a confirmation and reloads
 * the dashboard, and any other ret hides loading and shows the server msg.
 */
package com.brisalio.glvo.presenter

import com.chen.network.bean.BaseModel
import com.brisalio.glvo.contract.SignInView
import io.reactivex.functions.Consumer

internal class CheckInConsumer(private val view: SignInView,
                               private val presenter: SignPresenter,
                               private val type: String)
    : Consumer<BaseModel<Any>> {
    @Throws(Exception::class)
    override fun accept(response: BaseModel<Any>) {
        if (response.ret == 1000L) {
            view.showMessage("连续签到礼包领取成功")
            // Loading is not hidden here, because loadDashboard shows it again and
            // DashboardConsumer hides it once the reload ends.
            presenter.loadDashboard()
        } else {
            presenter.dismissLoading()
            view.showMessage(response.msg)
        }
    }
}
