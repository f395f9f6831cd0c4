/*
 * Stand-in for AutoLayout's AutoUtils (com.zhy.autolayout, not served by Maven Central): sizes
 * written for a 1080 x 1920 design are scaled to the real screen. Only the members the app calls.
 */
package com.zhy.autolayout.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public final class AutoUtils {
    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;

    private AutoUtils() {
    }

    private static DisplayMetrics screen() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int scale(int size, int screenSize, int designSize) {
        return size <= 0 ? size : Math.max(1, (int) ((long) size * screenSize / designSize));
    }

    public static int getPercentWidthSize(int size) {
        return scale(size, Math.min(screen().widthPixels, screen().heightPixels), DESIGN_WIDTH);
    }

    public static int getPercentHeightSize(int size) {
        return scale(size, Math.max(screen().widthPixels, screen().heightPixels), DESIGN_HEIGHT);
    }

    public static int getPercentWidthSizeBigger(int size) {
        return scale(size, Math.max(screen().widthPixels, screen().heightPixels), DESIGN_WIDTH);
    }

    public static int getPercentHeightSizeBigger(int size) {
        return scale(size, Math.max(screen().widthPixels, screen().heightPixels), DESIGN_HEIGHT);
    }

    /** Scales a view's layout size, margins and padding from design pixels to screen pixels. */
    public static void auto(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = getPercentWidthSize(params.width);
            params.height = getPercentHeightSize(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(getPercentWidthSize(margins.leftMargin), getPercentHeightSize(margins.topMargin),
                        getPercentWidthSize(margins.rightMargin), getPercentHeightSize(margins.bottomMargin));
            }
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
    }
}
