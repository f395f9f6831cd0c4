/*
 * Hosts a configured smtt WebView inside an inflated layout that also holds a progress bar and a
 * fallback panel with retry and close buttons, and forwards page start, page finish, title and
 * URL-override callbacks to optional listeners. loadUrl starts a timer whose subscriber sets
 * timedOut when RxTimer.delay(7) emits, and onPageFinished cancels it. While timedOut is set and
 * progress is under 80, onProgressChanged swaps the WebView and progress bar out for the fallback
 * panel; a later callback at 80 or above clears the flag and brings the WebView back. Views are
 * bound in the constructor, and destroyWebView tears the WebView down, so it belongs last.
 */
package com.chen.common.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chen.common.CommonResources;
import com.chen.common.manager.AppManager;
import com.chen.common.util.NullSafe;
import com.chen.common.util.RxTimer;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * 普通常规web页面封装
 * 如果需要给本地js暴露接口，请通过addJsInterface方法添加
 */
public class OrdinaryWebView extends FrameLayout {

    /**
     * Kept from construction so bindViews can build the app cache path under getFilesDir.
     */
    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private AutoLinearLayout loadingLayout;
    private TextView retryView, closeView;

    /**
     * Set true when progress reaches 100 and reset to false by destroyWebView.
     */
    boolean pageLoaded;

    /**
     * Holds the pending timer so a new load, a finished page, a reload or destroy can dispose it
     * before it fires.
     */
    private Disposable timeoutDisposable;

    /**
     * Written only by the timer subscriber and by cancelTimeout; read in onProgressChanged to
     * decide whether to show the fallback panel.
     */
    private boolean timedOut;

    /**
     * Cancelling first keeps at most one timer pending and restarts the flag at false; the
     * subscriber only flips the flag, and views change on the next progress callback.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutDisposable = RxTimer.delay(7).subscribe(tick -> timedOut = true);
    }

    /**
     * Disposes only a live timer but always clears timedOut, so calling it with no timer pending
     * simply resets the flag.
     */
    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        timedOut = false;
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

    private TitleListener titleListener;

    private PageFinishedListener pageFinishedListener;

    public interface DownloadBeginListener {
    }

    DownloadBeginListener downloadBeginListener;

    //重写webview的onPageFinished
    public interface PageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    private PageStartedListener pageStartedListener;

    public interface PageStartedListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface UrlOverrideListener {
        boolean shouldOverrideUrl(WebView view, String url);
    }

    private UrlOverrideListener urlOverrideListener;

    public OrdinaryWebView(Context context) {
        super(context);
        initView(context);
    }

    public OrdinaryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrdinaryWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with a null parent drops the layout root's own layout params, so addView gives it
     * this FrameLayout's defaults.
     */
    private void initView(Context context) {
        this.context = context;
        View rootView = inflate(context, CommonResources.ResLayout.widget_custom_webview, null);
        this.addView(rootView);
        bindViews(rootView);
    }

    /**
     * Looks up the child views, applies WebView settings and attaches both clients, which must
     * happen before any load so the timeout and progress handling see every callback.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews(View rootView) {
        webView = rootView.findViewById(CommonResources.id.webView_ordinary);
        progressBar = rootView.findViewById(CommonResources.id.webView_progressBar);
        loadingLayout = rootView.findViewById(CommonResources.id.ll_webView_ordinary);
        retryView = rootView.findViewById(CommonResources.id.tv_webView_ordinary_retry);
        closeView = rootView.findViewById(CommonResources.id.tv_webView_ordinary_close);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //应用可以有缓存
        webSettings.setAppCacheEnabled(true);
        //缓存路径
        webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/HhsjHtmlCache/");
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Both client fields are initialized when the instance's field initializers run, after
        // super(...) returns and before initView, so they are non-null here.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        //retry
        com.jakewharton.rxbinding2.view.RxView.clicks(retryView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> reload());

        //close
        com.jakewharton.rxbinding2.view.RxView.clicks(closeView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> AppManager.Companion.getInstance().currentActivity().finish());
    }

    public void setOnDownLoadBeginListener(DownloadBeginListener downloadBeginListener) {
        this.downloadBeginListener = downloadBeginListener;
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The listener runs before the default handling and before the timer is cancelled.
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished(view, url);
            }
            super.onPageFinished(view, url);
            // A page that finishes before the timer fires therefore never shows the fallback
            // panel.
            cancelTimeout();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageStartedListener != null) {
                pageStartedListener.onPageStarted(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every SSL error cancels the load, and no listener is told about it.
            sslErrorHandler.cancel();//SSL证书异常，取消加载
        }

        // Both overloads route to the same listener, this one passing the request's URL as a
        // string; with no listener set the WebView's default handling decides.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (urlOverrideListener != null) {
                return urlOverrideListener.shouldOverrideUrl(view, request.getUrl().toString());
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        /**
         *
         * 当点击链接的时候触发
         * true:自己处理
         * false:交给WebView处理
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (urlOverrideListener != null) {
                return urlOverrideListener.shouldOverrideUrl(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {//辅助WebView处理
        //设置网页加载的进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: after the timer fires, progress 40 shows the panel and returns early; a
            // later 85 takes the else branch, clears the flag and falls through to restore the
            // WebView. The GONE check keeps repeated low callbacks from reapplying visibility.
            if (timedOut && newProgress < 80) {
                if (loadingLayout.getVisibility() == GONE) {
                    loadingLayout.setVisibility(VISIBLE);
                    webView.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                }
                return;
            } else if (timedOut) {
                cancelTimeout();
            }
            // Also runs after reload clears the flag, so the next progress callback hides the
            // panel again.
            if (loadingLayout.getVisibility() == VISIBLE) {
                loadingLayout.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            }
            // The bar hides only at exactly 100; any lower value makes it visible again and
            // updates its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);//加载完成
                pageLoaded = true;
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
        }

        //获取Web页中的标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleListener != null) {
                titleListener.onTitleChanged(title);
            }
        }
    };

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object obj, String interfaceName) {
        webView.addJavascriptInterface(obj, interfaceName);
    }

    //对外接口

    public void loadUrl(String url) {
        webView.loadUrl(url);
        startTimeout();
    }

    /**
     * Older releases receive the script through loadUrl; newer ones use evaluateJavascript with
     * NullSafe::ifNotNull as the result callback.
     */
    public void evaluateJs(String js) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(js);
        } else {
            webView.evaluateJavascript(js, NullSafe::ifNotNull);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Clears the timeout flag but starts no new timer, so the fallback panel cannot reappear for
     * this reload unless loadUrl is called again.
     */
    public void reload() {
        cancelTimeout();
        webView.reload();
    }

    public void clearCacheAndHistory() {
        webView.clearCache(true);
        webView.clearHistory();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebBackForwardList getBackList() {
        return webView.copyBackForwardList();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void setOrdinaryPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setOrdinaryPageStartedListener(PageStartedListener pageStartedListener) {
        this.pageStartedListener = pageStartedListener;
    }

    public void setOrdinaryShouldOverrideUrlLoading(UrlOverrideListener urlOverrideListener) {
        this.urlOverrideListener = urlOverrideListener;
    }

    public void setOrdinaryTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setWebBackground(Drawable webBg) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundDrawable(webBg);
    }

    public void setWvLongClickListener(OnLongClickListener clickListener) {
        webView.setOnLongClickListener(clickListener);
    }

    /**
     * The timer is disposed first so its subscriber cannot write state after teardown; after
     * destroy the WebView must not be used again.
     */
    public void destroyWebView() {
        cancelTimeout();
        pageLoaded = false;
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
