/*
 * Handles the logout response. A ret of 1000 hands off to AccountChecker.logout, and any other ret
 * shows the server msg on TabView.
 */
package com.brisalio.glvo.presenter

import com.chen.network.bean.BaseModel
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.contract.TabView
import io.reactivex.functions.Consumer

internal class SettingResultConsumer(private val view: TabView) : Consumer<BaseModel<Any>> {

    @Throws(Exception::class)
    override fun accept(response: BaseModel<Any>) {
        if (response.ret == 1000L) {
            AccountChecker.logout()
        } else {
            view.showMessage(response.msg)
        }
    }
}
