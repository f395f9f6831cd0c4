/*
 * Hosts a web page in a WebView, exposes jsPresenter to its scripts as android, and opens the page
 * with the cached token and userType in the query string. callJs lets presenters run a named page
 * function with one string argument on the main thread. The back key is handed to dealPresenter,
 * which can call goBackInPage to make the page go back.
 */
package com.brisalio.glvo.ui.web

import android.view.KeyEvent
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.common.widget.custom.OrdinaryWebView
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.AccountView2
import com.brisalio.glvo.contract.LoadingView
import com.brisalio.glvo.presenter.DealPresenter
import com.brisalio.glvo.presenter.JsPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * OTC
 */
@Modules(classes = [JsPresenter::class, DealPresenter::class])
class OTCWebActivity : BaseActivity(), LoadingView, AccountView2 {
    @Inject
    private var jsPresenter: JsPresenter? = null
    @Inject
    private var dealPresenter: DealPresenter? = null
    /**
     * Both values default to an empty string when nothing is cached, which gives token=&userType=
     * in the URL.
     */
    private var token by CachePreference(BaseApplication.instance(), "token", "")
    private var userType by CachePreference(BaseApplication.instance(), "userType", "")

    override fun getLayoutId(): Int {
        return R.layout.fragment_deal
    }

    override fun initView() {
        findViewById<OrdinaryWebView>(R.id.webView_deal).addJsInterface(jsPresenter, "android")
        findViewById<OrdinaryWebView>(R.id.webView_deal).loadUrl("https://h5.webapp.example/index.html?token=${token}&userType=${userType}#/")
    }

    override fun callJs(name: String, value: String) {
        // Moves to the main thread whatever thread calls it. JSONObject.quote turns the value into
        // a quoted, escaped JS string, so goBackInPage runs javascript:goBack(""). Errors reach
        // the empty handler and go no further.
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<OrdinaryWebView>(R.id.webView_deal).evaluateJs("javascript:$name(${JSONObject.quote(value)})") }, { })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dealPresenter?.handleBack()
                // super is not called for the back key, so the platform's own back handling does
                // not start here; dealPresenter decides what back does.
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun goBackInPage() {
        callJs("goBack", "")
    }

    override fun onDestroy() {
        findViewById<OrdinaryWebView>(R.id.webView_deal)?.destroyWebView()
        super.onDestroy()
    }
}
