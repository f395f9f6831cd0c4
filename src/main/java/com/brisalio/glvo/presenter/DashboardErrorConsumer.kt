/*
 * Handles getSignInDashboard errors. Loading is hidden first on every error, and a "401" message
 * ends handling silently. An empty or null message shows net_error, and any other message is
 * shown.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SignInView
import io.reactivex.functions.Consumer

internal class DashboardErrorConsumer(private val view: SignInView,
                                      private val presenter: SignPresenter)
    : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        presenter.dismissLoading()
        if ("401" == throwable.message) return
        if (TextUtils.isEmpty(throwable.message)) {
            view.showMessageResId(R.string.net_error)
        } else {
            // The message is non-null here, as the isEmpty check above ruled out null.
            view.showMessage(throwable.message!!)
        }
    }
}
