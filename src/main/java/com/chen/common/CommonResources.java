/*
 * Republishes com.chen.common's R layout, id, style and styleable values as constants, grouped in
 * nested holders named after the R classes they copy.
 */
package com.chen.common;

/**
 * The com.chen.common resources that the common code names, under the names it uses for them.
 */
public final class CommonResources {
    /**
     * Private, so the holder is never instantiated.
     */
    private CommonResources() {
    }

    public static final class ResLayout {
        public static final int toast = R.layout.toast;
        public static final int dialog_loading = R.layout.dialog_loading;
        public static final int widget_custom_webview = R.layout.widget_custom_webview;
    }

    /**
     * Lowercase id mirrors R.id, so common code writes CommonResources.id.webView_ordinary the way
     * it would write R.id.webView_ordinary.
     */
    public static final class id {
        public static final int webView_ordinary = R.id.webView_ordinary;
        public static final int webView_progressBar = R.id.webView_progressBar;
        public static final int ll_webView_ordinary = R.id.ll_webView_ordinary;
        public static final int tv_webView_ordinary_retry = R.id.tv_webView_ordinary_retry;
        public static final int tv_webView_ordinary_close = R.id.tv_webView_ordinary_close;
    }

    public static final class Style {
        public static final int LoadingDialog = R.style.LoadingDialog;
    }

    /**
     * RCAttrs is the attribute array passed to obtainStyledAttributes. Each RCAttrs_* int is the
     * index of one attribute in the TypedArray that call returns, e.g. RCAttrs_stroke_width for
     * the border width.
     */
    public static final class Styleable {
        public static final int[] RCAttrs = R.styleable.RCAttrs;
        public static final int RCAttrs_round_as_circle = R.styleable.RCAttrs_round_as_circle;
        public static final int RCAttrs_stroke_color = R.styleable.RCAttrs_stroke_color;
        public static final int RCAttrs_stroke_width = R.styleable.RCAttrs_stroke_width;
        public static final int RCAttrs_clip_background = R.styleable.RCAttrs_clip_background;
        public static final int RCAttrs_round_corner = R.styleable.RCAttrs_round_corner;
        public static final int RCAttrs_round_corner_top_left = R.styleable.RCAttrs_round_corner_top_left;
        public static final int RCAttrs_round_corner_top_right = R.styleable.RCAttrs_round_corner_top_right;
        public static final int RCAttrs_round_corner_bottom_left = R.styleable.RCAttrs_round_corner_bottom_left;
        public static final int RCAttrs_round_corner_bottom_right = R.styleable.RCAttrs_round_corner_bottom_right;
    }
}
