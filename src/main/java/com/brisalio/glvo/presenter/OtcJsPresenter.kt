/*
 * Handles the WebView's JavaScript settingAccount call: each trigger emission is mapped to the
 * current activity and passed to AccountChecker.checkAccountAndProceed with false, and any error
 * is dropped.
 */
package com.brisalio.glvo.presenter

import android.app.Activity
import android.webkit.JavascriptInterface
import com.chen.common.manager.AppManager
import com.brisalio.glvo.AccountChecker
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class OtcJsPresenter : JsPresenter() {

    @JavascriptInterface
    override fun settingAccount() {
        subscriptions.add(createTrigger().map(ActivityMapper).subscribe(AccountSettingConsumer, IgnoreErrorConsumer))
    }
}

private object AccountSettingConsumer : Consumer<Activity> {

    override fun accept(t: Activity) = onActivity(t)

    private fun onActivity(it: Activity) {
        AccountChecker.checkAccountAndProceed(it, false)
    }
}

private object ActivityMapper : Function<String, Activity> {
    /**
     * Ignores the emitted string and returns the activity that AppManager reports as current.
     */
    override fun apply(t: String): Activity = AppManager.instance.currentActivity()
}

// Errors are silently ignored.
private object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
