/*
 * Handles takeGift errors. It always hides loading first and returns silently on a "401" message.
 * A null or empty message shows net_error, and any other message is shown as is.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SignInView
import io.reactivex.functions.Consumer

internal class CheckInErrorConsumer(private val view: SignInView,
                                    private val presenter: SignPresenter,
                                    private val type: String)
    : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        presenter.dismissLoading()
        if ("401" == throwable.message) return
        if (TextUtils.isEmpty(throwable.message)) {
            view.showMessageResId(R.string.net_error)
        } else {
            // The !! holds because TextUtils.isEmpty returned false, so message is non-null.
            view.showMessage(throwable.message!!)
        }
    }
}
