/*
 * Makes the window lay out under the status bar, colors the bar and pads a view down by the bar's
 * height, which getStatusBarHeight reads from the system dimen.
 */
package com.chen.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Status bar helpers: a see-through bar that the content draws under, and its height.
 */
object BarUtil {

    /**
     * Lets the content draw under the status bar, which takes [color]. [view], if given, is
     * pushed down by the bar's height so it stays below it.
     */
    @JvmStatic
    fun immersive(activity: Activity, color: Int, view: View?) {
        // Below Lollipop the call does nothing, the view's padding included.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        // A translucent status flag would override statusBarColor, so it is cleared and system bar
        // backgrounds are turned on before the color is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = color
        // The bar height is added to the current top padding, so calling this twice on one view
        // pads it twice; e.g. 10 px plus a 72 px bar gives 82.
        view?.let { it.setPadding(it.paddingLeft, it.paddingTop + getStatusBarHeight(activity), it.paddingRight, it.paddingBottom) }
    }

    /**
     * A transparent status bar ([alpha] 0-255 of black over it) with [view] kept below it.
     */
    @JvmStatic
    fun setTranslucentForView(activity: Activity, alpha: Int, view: View?) {
        // alpha 128 gives a half-opaque black bar.
        immersive(activity, Color.argb(alpha, 0, 0, 0), view)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the dimen cannot be found, which leaves the padding unchanged.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
