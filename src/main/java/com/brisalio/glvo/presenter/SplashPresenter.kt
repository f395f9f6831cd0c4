/*
 * Runs the splash screen. preloadWebView builds a discarded web view on the main thread.
 * checkToken uses the cached token to choose between showing the login button and moving to the
 * main page after a short delay. view is read only when the timer fires, so a detached view turns
 * that step into a no-op.
 */
package com.brisalio.glvo.presenter

import android.text.TextUtils
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.util.CachePreference
import com.chen.common.util.RxTimer
import com.brisalio.glvo.contract.PageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SplashPresenter : BasePresenter<PageView>() {

    /**
     * Only checked for emptiness, and never sent anywhere in this class.
     */
    private var token: String by CachePreference(
            BaseApplication.instance, "token", "")

    fun preloadWebView() {
        // The emitted item is ignored, and only the hop from io to the main thread matters, so
        // WebViewConsumer runs on the main thread.
        subscriptions.add(Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(WebViewConsumer, WebErrorConsumer))
    }

    /**
     * An empty token shows the login button; otherwise it is hidden and openMain runs after
     * RxTimer.delay(1) if a view is still attached.
     */
    fun checkToken() {
        if (TextUtils.isEmpty(token)) {
            view?.setLoginVisibility(View.VISIBLE)
        } else {
            view?.setLoginVisibility(View.GONE)
            subscriptions.add(RxTimer.delay(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ view?.openMain() }, TimerErrorConsumer))
        }
    }
}
