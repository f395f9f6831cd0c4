/*
 * Hosts the promotePower route of the web page in a WebView, with jsPresenter exposed to its
 * scripts as android and the cached token and userType in the query string. callJs runs a named
 * page function on the main thread. The title back button acts as system back. Results from
 * started activities either reload the page or open account settings, depending on the result
 * code.
 */
package com.brisalio.glvo.ui.web

import android.content.Intent
import android.net.Uri
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.common.widget.custom.OrdinaryWebView
import com.chen.common.widget.group.TitleView
import com.brisalio.glvo.R
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.contract.AccountView2
import com.brisalio.glvo.presenter.JsPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 推广权限
 */
@Modules(classes = [JsPresenter::class])
class PowerWebActivity : BaseActivity(), AccountView2 {
    @Inject
    private var jsPresenter: JsPresenter? = null
    private var token by CachePreference(BaseApplication.instance(), "token", "")
    private var userType by CachePreference(BaseApplication.instance(), "userType", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        findViewById<OrdinaryWebView>(R.id.webView).addJsInterface(jsPresenter, "android")
        findViewById<OrdinaryWebView>(R.id.webView).loadUrl("https://h5.webapp.example/index.html?token=${token}&userType=${userType}#/promotePower")
        findViewById<TitleView>(R.id.title_web).setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    fun openUri(uri: Uri) {
    }

    fun shareUri(uri: Uri) {
    }

    /**
     * Uses the same main-thread hop and JSONObject.quote escaping, so a value of ab runs
     * javascript:name("ab").
     */
    override fun callJs(name: String, value: String) {
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<OrdinaryWebView>(R.id.webView).evaluateJs("javascript:$name(${JSONObject.quote(value)})") }, { })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result codes 4099 and 4102 are handled; any other code leaves the page as it is.
        when (resultCode) {
            4099 -> {
                findViewById<OrdinaryWebView>(R.id.webView).reload()
                // The URL is rebuilt from the preferences each time. A token saved since the page
                // opened, or in-page navigation away from promotePower, makes the URLs differ and
                // forces a fresh load with cache and history cleared.
                if (findViewById<OrdinaryWebView>(R.id.webView).url != "https://h5.webapp.example/index.html?token=${token}&userType=${userType}#/promotePower") {
                    findViewById<OrdinaryWebView>(R.id.webView).loadUrl("https://h5.webapp.example/index.html?token=${token}&userType=${userType}#/promotePower")
                    findViewById<OrdinaryWebView>(R.id.webView).clearCacheAndHistory()
                }
            }
            4102 -> AccountChecker.openAccountSettings(this)
        }
    }

    override fun onDestroy() {
        // The WebView is torn down before super.onDestroy runs.
        findViewById<OrdinaryWebView>(R.id.webView)?.destroyWebView()
        super.onDestroy()
    }
}
