/*
 * A ViewPager whose swiping stays off until setScroll(true). While it is off, the pager neither
 * intercepts nor handles touches, so they pass on to children and parents.
 */
package com.chen.common.widget.custom

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class ScrollViewPager : ViewPager {

    private var scrollEnabled: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!scrollEnabled) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!scrollEnabled) {
            return false
        }
        return super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        // The flag also chooses smooth scrolling, so page changes jump instantly while swiping is
        // off.
        super.setCurrentItem(item, scrollEnabled)
    }

    fun setScroll(flag: Boolean) {
        scrollEnabled = flag
    }
}
