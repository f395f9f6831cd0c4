/*
 * A LinearLayout title bar that inflates widget_group_titleview into itself. It then sets up its
 * children from the TitleView XML attributes: a middle RichTextView with an optional drawable, a
 * right TextView, a back ImageView and a status-bar spacer. Every setter looks up its child by id
 * on each call and caches nothing. The constructor uses the same public setters, so code can
 * change any part after inflation.
 */
package com.chen.common.widget.group

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chen.common.R
import com.chen.common.util.BarUtil
import com.chen.common.util.DisplayUtils
import com.chen.common.widget.custom.RichTextView
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import java.util.concurrent.TimeUnit

class TitleView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    /**
     * Order matters: applyAttributes calls setters that look up children with findViewById, and
     * those children exist only after inflateLayout.
     */
    init {
        inflateLayout()
        applyAttributes(context, attributeSet)
    }

    private fun inflateLayout(){
        // Passing this as the root attaches the inflated views directly to this LinearLayout.
        View.inflate(context, R.layout.widget_group_titleview,this)
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet?){
        // Sizes are read as plain ints rather than dimensions, so the defaults 50 and 38 are raw
        // numbers handed to DisplayUtils.pxToSp.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TitleView)
        typedArray.run {
            val midText = getString(R.styleable.TitleView_title_midText)
            val midTextColor = getColor(R.styleable.TitleView_title_midTextColor, 0)
            val midTextSize = getInt(R.styleable.TitleView_title_midTextSize, 50)

            val isTransparentBar =
                    getBoolean(R.styleable.TitleView_title_isTransparentBar, false)

            val isOnlyTransparentBar =
                    getBoolean(R.styleable.TitleView_title_isOnlyTransparentBar, false)

            val rightText = getString(R.styleable.TitleView_title_rightText)
            val rightTextColor = getColor(R.styleable.TitleView_title_rightColor, 0)
            val rightTextSize = getInt(R.styleable.TitleView_title_rightTextSize, 38)

            val midDrawable = getDrawable(R.styleable.TitleView_title_midDrawable)
            val midDrawableWidth = getInt(R.styleable.TitleView_title_midDrawableWidth,0)
            val midDrawableHeight = getInt(R.styleable.TitleView_title_midDrawableHeight,0)

            val leftDrawable = getDrawable(R.styleable.TitleView_title_leftDrawable)

            if(!TextUtils.isEmpty(midText)) setMidText(midText!!)
            // Colors and sizes are applied even when the attribute is absent, so the defaults
            // replace whatever the layout file set on these children.
            setMidTextColor(midTextColor)
            setMidTextSize(context,midTextSize)

            if(!TextUtils.isEmpty(rightText)) setRightText(rightText!!)
            setRightTextColor(rightTextColor)
            setRightTextSize(context,rightTextSize)

            if(leftDrawable != null) setBackImage(leftDrawable)

            // The middle drawable is set and shown only when one is given; its width and height
            // default to 0.
            midDrawable?.let {
                setMidDrawable(it,midDrawableWidth,midDrawableHeight)
                setMidDrawableVisibility(View.VISIBLE)
            }

            // Both flags can be true: the spacer is sized to the status bar and rl_title is
            // hidden, so only the spacer remains.
            if(isTransparentBar) applyStatusBarHeight()
            if(isOnlyTransparentBar) findViewById<AutoRelativeLayout>(R.id.rl_title).visibility = View.GONE

            // Runs only after every value has been read; the TypedArray must not be used after
            // this.
            recycle()
        }
    }

    /**
     * Sets view_title's height to the status-bar height from BarUtil, and does nothing before
     * KITKAT. The cast needs AutoLinearLayout.LayoutParams on view_title, or it throws
     * ClassCastException.
     */
    fun applyStatusBarHeight(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            val view = findViewById<View>(R.id.view_title)
            val layoutParams = view.layoutParams as AutoLinearLayout.LayoutParams
            layoutParams.height = BarUtil.getStatusBarHeight(context)
            findViewById<View>(R.id.view_title).layoutParams = layoutParams
        }
    }

    fun setMidText(text: String){
        findViewById<RichTextView>(R.id.tv_title_mid).text = text
    }

    fun setMidText(midTextRes: Int){
        findViewById<RichTextView>(R.id.tv_title_mid).setText(midTextRes)
    }

    fun setMidTextColor(midTextColor: Int){
        findViewById<RichTextView>(R.id.tv_title_mid).setTextColor(midTextColor)
    }

    /**
     * setTextSize with a bare number uses sp, so the attribute value is converted by
     * DisplayUtils.pxToSp first.
     */
    fun setMidTextSize(context: Context, midTextSize: Int){
        findViewById<RichTextView>(R.id.tv_title_mid)
                .setTextSize(DisplayUtils.pxToSp(context,midTextSize))
    }

    /**
     * Width and height are set before scaleDrawables, so the scaling uses the new size.
     */
    fun setMidDrawable(drawable: Drawable, width: Int, height: Int){
        findViewById<RichTextView>(R.id.tv_title_mid).setDrawable(drawable)
        findViewById<RichTextView>(R.id.tv_title_mid).setDrawableWidth(width)
        findViewById<RichTextView>(R.id.tv_title_mid).setDrawableHeight(height)
        findViewById<RichTextView>(R.id.tv_title_mid).scaleDrawables()
    }

    /**
     * Only View.GONE maps to true; VISIBLE and INVISIBLE both map to false.
     */
    fun setMidDrawableVisibility(visibility: Int){
        setMidDrawableVisibility(View.GONE == visibility)
    }

    /**
     * updateCompoundDrawables follows the flag change so the view applies it.
     */
    private fun setMidDrawableVisibility(isGone:Boolean){
        findViewById<RichTextView>(R.id.tv_title_mid).setSelectedFlag(isGone)
        findViewById<RichTextView>(R.id.tv_title_mid).updateCompoundDrawables()
    }

    fun setRightText(text: String){
        findViewById<TextView>(R.id.tv_title_right).text = text
    }

    fun setRightText(rightTextRes: Int){
        findViewById<TextView>(R.id.tv_title_right).setText(rightTextRes)
    }

    fun setRightTextColor(rightTextColor: Int){
        findViewById<TextView>(R.id.tv_title_right).setTextColor(rightTextColor)
    }

    fun setRightTextSize(context: Context, rightTextSize: Int){
        findViewById<TextView>(R.id.tv_title_right)
                .setTextSize(DisplayUtils.pxToSp(context,rightTextSize))
    }

    fun setBackImage(drawable: Drawable){
        findViewById<ImageView>(R.id.iv_title).setImageDrawable(drawable)
    }

    fun setBackImage(imageRes: Int){
        findViewById<ImageView>(R.id.iv_title).setImageResource(imageRes)
    }

    fun setBackImageVisibility(visibility: Int){
        findViewById<ImageView>(R.id.iv_title).visibility = visibility
    }

    /**
     * Replaces any earlier listener on the back image.
     */
    fun setOnBackClickListener(listener: OnClickListener){
        findViewById<ImageView>(R.id.iv_title).setOnClickListener(listener)
    }

    fun setRightVisibility(visibility: Int){
        findViewById<TextView>(R.id.tv_title_right).visibility = visibility
    }

    /**
     * Each call subscribes again, so calling it twice runs both callbacks on one click.
     */
    fun setOnRightClickListener(onClick: () -> Unit) {
        // throttleFirst passes the first click and drops further clicks for the next 500 ms, so a
        // double tap runs onClick once.
        RxView.clicks(findViewById<TextView>(R.id.tv_title_right))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe { onClick() }
    }

}
