/*
 * Handles updatePayPwd failures. It hides loading and re-enables the button before anything else,
 * so the form stays usable even after a "401" message, which ends handling silently. Null or empty
 * messages show net_error text, and others are shown.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.chen.common.base.BaseApplication
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SetTraderPwdView
import io.reactivex.functions.Consumer

internal class SubmitErrorConsumer(private val view: SetTraderPwdView,
                                   private val presenter: SetTraderPwdPresenter)
    : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        presenter.dismissLoading()
        view.setNextEnabled(true)
        if ("401" == throwable.message) return
        if (TextUtils.isEmpty(throwable.message)) {
            view.showMsg(BaseApplication.instance.getString(R.string.net_error))
        } else {
            // The message is non-null here, because isEmpty returned false.
            view.showMsg(throwable.message!!)
        }
    }
}
