/*
 * Handles logout errors. A "401" message is ignored, a null or empty message shows net_error, and
 * any other message is shown. It never touches loading, since logout shows none.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.TabView
import io.reactivex.functions.Consumer

internal class SettingErrorConsumer(private val view: TabView) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        if ("401" == throwable.message) return
        if (TextUtils.isEmpty(throwable.message)) {
            view.showMessageResId(R.string.net_error)
        } else {
            view.showMessage(throwable.message!!)
        }
    }
}
