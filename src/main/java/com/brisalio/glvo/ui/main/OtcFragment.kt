/*
 * Hosts a web page in webView_deal that is loaded with the cached token and userType as query
 * parameters, and exposes jsPresenter to page scripts under the name "android". Native code calls
 * back into the page through callJs, which moves the call onto the main thread. goBackInPage asks
 * the page itself to go back through its goBack function. The back key goes to dealPresenter
 * instead. The web view is destroyed together with the fragment's view.
 */
package com.brisalio.glvo.ui.main

import android.view.KeyEvent
import android.view.WindowManager
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseApplication
import com.chen.common.base.BaseFragment
import com.chen.common.util.CachePreference
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.AccountView2
import com.brisalio.glvo.contract.LoadingView
import com.brisalio.glvo.presenter.DealPresenter
import com.brisalio.glvo.presenter.OtcJsPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_deal.*
import org.json.JSONObject

@Modules(classes = [OtcJsPresenter::class, DealPresenter::class])
class OtcFragment : BaseFragment(), LoadingView, AccountView2 {
    @Inject
    private var jsPresenter: OtcJsPresenter? = null
    @Inject
    private var dealPresenter: DealPresenter? = null

    /**
     * Both values are read from the cache preferences each time they are accessed and default to
     * "" when absent, in which case the URL carries empty parameters.
     */
    private var token: String by CachePreference(BaseApplication.instance(), "token", "")
    private var userType: String by CachePreference(BaseApplication.instance(), "userType", "")

    override fun getLayoutId(): Int = R.layout.fragment_deal

    override fun initView() {
        // The interface is registered before loadUrl so the "android" object already exists while
        // the page's scripts run on load.
        webView_deal.addJsInterface(jsPresenter, "android")
        webView_deal.loadUrl("https://h5.service.example/index.html?token=$token&userType=$userType#/")
    }

    /**
     * Only KEYCODE_BACK is acted on; other key codes and the event are ignored, and nothing is
     * returned to tell the caller whether the key was handled.
     */
    fun onKeyBack(keyCode: Int, event: KeyEvent?) {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dealPresenter?.handleBack()
            }
        }
    }

    /**
     * JSONObject.quote turns the value into one quoted string literal, so a value a"b becomes
     * "a\"b" and the call runs as javascript:name("a\"b"). Errors in the chain are dropped by the
     * empty error handler.
     */
    override fun callJs(name: String, value: String) {
        // 在主线程调用网页中的 JS 方法，参数按 JS 字符串转义
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    webView_deal.evaluateJs("javascript:$name(${JSONObject.quote(value)})")
                }, {})
    }

    override fun loadData() {
        // Adjust-resize shrinks the window's content while the soft keyboard is shown. activity!!
        // throws if the fragment is not attached when loadData runs.
        activity!!.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun reloadPage() {
        // Reloads the URL built in initView, so a token cached since then is not picked up until
        // the view is recreated.
        webView_deal.reload()
    }

    override fun goBackInPage() {
        callJs("goBack", "")
    }

    override fun onDestroyView() {
        // The web view goes with the fragment's view, before the base class teardown clears the
        // cached views; a recreated view loads the page again in initView.
        webView_deal?.destroyWebView()
        super.onDestroyView()
    }
}
