/*
 * Handles the updatePayPwd response. It re-enables the button first. On ret 1000 it sends
 * "requestUserData" through subscriptions, marks the cached password as set, confirms, and
 * finishes the view with a result. Other rets show msg.
 */
package com.brisalio.glvo.presenter

import com.chen.network.bean.BaseModel
import com.brisalio.glvo.contract.SetTraderPwdView
import io.reactivex.functions.Consumer

internal class SubmitConsumer(private val view: SetTraderPwdView,
                              private val presenter: SetTraderPwdPresenter)
    : Consumer<BaseModel<Any>> {

    @Throws(Exception::class)
    override fun accept(model: BaseModel<Any>) {
        view.setNextEnabled(true)
        if (model.ret == 1000L) {
            presenter.subscriptions.sendEmpty("requestUserData")
            presenter.hasSetPayPwd = true
            view.showMessage("设置成功")
            view.finishWithResult()
        } else {
            view.showMsg(model.msg)
        }
        // Runs last on both branches, so loading always ends.
        presenter.dismissLoading()
    }
}
