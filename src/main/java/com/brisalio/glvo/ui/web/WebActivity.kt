/*
 * Hosts one page in OrdinaryWebView and lets it talk to the app. JsPresenter is exposed to the
 * page as the android object, and the activity answers back by evaluating a named JavaScript
 * function through callJs. Intent extras choose the title bar, the status bar color and whether
 * back is routed to the page. Photos come back here as activity results, are compressed at level 1
 * and handed to JsPresenter.uploadFile. Result codes 4099 and 4102 reload the page or open the
 * account settings.
 */
package com.brisalio.glvo.ui.web

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.BarUtil
import com.chen.common.util.image.ImageCompressor
import com.chen.common.util.image.ImageUtils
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
import java.io.File

/**
 * 通用网页：加载 intent 的 "url"，页面通过 android 对象调用 JsPresenter
 * "isShowTitle"/"titleText" 显示标题栏，"isBar"/"barColor" 设置状态栏颜色，
 * "isBack" 为 true 时返回键交给页面的 goBack 方法处理
 */
@Modules(classes = [JsPresenter::class])
class WebActivity : BaseActivity(), AccountView2 {
    @Inject
    private var jsPresenter: JsPresenter? = null
    /**
     * The camera returns no URI, so the photo's file URI is kept from when the camera was opened.
     */
    private var photoUri: Uri? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        if (intent.getBooleanExtra("isBar", false)) {
            // barColor must be a string Color.parseColor accepts, such as #FF0000, whenever isBar
            // is true; anything else makes parseColor throw while the screen is built.
            BarUtil.immersive(this, Color.parseColor(intent.getStringExtra("barColor")), findViewById(android.R.id.content))
        }
        if (intent.getBooleanExtra("isShowTitle", false)) {
            findViewById<TitleView>(R.id.title_web).setMidText(intent.getStringExtra("titleText"))
            findViewById<TitleView>(R.id.title_web).setOnBackClickListener(View.OnClickListener {
                onBackPressed()
            })
        } else {
            findViewById<TitleView>(R.id.title_web).visibility = View.GONE
        }
        // The interface is registered before loadUrl, so the android object is in place for the
        // page's first load.
        findViewById<OrdinaryWebView>(R.id.webView).addJsInterface(jsPresenter, "android")
        findViewById<OrdinaryWebView>(R.id.webView).loadUrl(intent.getStringExtra("url"))
    }

    override fun onBackPressed() {
        when {
            // The page handles back itself, and closes through closeView/popView.
            intent.getBooleanExtra("isBack", false) -> callJs("goBack", "")
            // With isBack off, back first walks the page history, and only when none is left does
            // the activity close.
            findViewById<OrdinaryWebView>(R.id.webView).canGoBack() -> findViewById<OrdinaryWebView>(R.id.webView).goBack()
            else -> super.onBackPressed()
        }
    }

    override fun setPhotoUri(uri: Uri) {
        photoUri = uri
    }

    /**
     * JSONObject.quote turns value into a JavaScript string literal, so callJs("goBack", "")
     * evaluates javascript:goBack("") and quotes inside value arrive escaped.
     */
    override fun callJs(name: String, value: String) {
        // The WebView must only be touched on the main thread, so the JS call is delivered there.
        // Errors are dropped by the empty handler.
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<OrdinaryWebView>(R.id.webView).evaluateJs("javascript:$name(${JSONObject.quote(value)})") }, { })
    }

    /**
     * The photo is compressed, then uploaded; its URL reaches the page through callJs.
     */
    private fun uploadPhoto(uri: Uri, isFromAlbum: Boolean) {
        // Level 1 is ImageCompressor's strongest setting: long side at most 1280 px, JPEG quality
        // 60. A failure only shows net_error and sends nothing to the page.
        ImageCompressor.with(this)
                .load(ImageUtils.getPathFromUri(uri, isFromAlbum))
                .setCompressLevel(1)
                .launch(object : ImageCompressor.CompressListener {
                    override fun uploadFile(file: File) {
                        jsPresenter?.uploadFile(file)
                    }

                    override fun onError(e: Throwable) {
                        showMessageResId(R.string.net_error)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The switch is on resultCode. The custom codes 4099 and 4102 act whatever the request
        // was, and only RESULT_OK looks at requestCode.
        when (resultCode) {
            4099 -> findViewById<OrdinaryWebView>(R.id.webView).reload()
            // Result code 4102 opens the account settings.
            4102 -> AccountChecker.openAccountSettings(this)
            Activity.RESULT_OK -> when (requestCode) {
                // camera capture
                4096 -> photoUri?.let { uploadPhoto(it, false) }
                // album pick
                4097 -> data?.data?.let { uploadPhoto(it, true) }
            }
        }
    }

    override fun onDestroy() {
        // The WebView is torn down before super.onDestroy; the ?. skips it when the view is not
        // found.
        findViewById<OrdinaryWebView>(R.id.webView)?.destroyWebView()
        super.onDestroy()
    }
}
