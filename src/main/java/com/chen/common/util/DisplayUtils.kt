/*
 * Converts pixels to sp and dp to pixels using the display metrics, rounding to the nearest whole
 * value.
 */
package com.chen.common.util

import android.content.Context

/**
 * 尺寸相关工具类
 */
object DisplayUtils {

    /**
     * px转sp
     */
    @JvmStatic
    fun pxToSp(context: Context, pxValue: Int): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt().toFloat()
    }

    /**
     * dp转px
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // For example, 16dp at density 2.75 gives 44.5, which truncates to 44.
        return (dp * scale + 0.5f).toInt()
    }
}
