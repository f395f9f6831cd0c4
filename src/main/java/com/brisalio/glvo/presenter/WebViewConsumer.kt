/*
 * Builds an OrdinaryWebView on the current activity and keeps no reference to it, so only its
 * construction has any effect.
 */
package com.brisalio.glvo.presenter

import com.chen.common.manager.AppManager
import com.chen.common.widget.custom.OrdinaryWebView
import io.reactivex.functions.Consumer

internal object WebViewConsumer : Consumer<String> {
    @Throws(Exception::class)
    override fun accept(s: String) {
        OrdinaryWebView(AppManager.instance.currentActivity())
    }
}
