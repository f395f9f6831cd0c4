/*
 * A text view that shows one compound drawable on the side chosen by direction, read from XML
 * attributes or set through setters. Sizes and padding pass through AutoUtils, and scaleDrawables
 * redraws both drawables at drawableWidth by drawableHeight. Setters only store values. Callers
 * set the drawable and sizes, then call scaleDrawables, then call updateCompoundDrawables to apply
 * them, in that order, as BubbleView does.
 */
package com.chen.common.widget.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.chen.common.R
import com.chen.common.util.image.ImageUtils
import com.zhy.autolayout.utils.AutoUtils

class RichTextView : AppCompatTextView {
    private var drawable: Drawable? = null
    private var selectDrawable: Drawable? = null
    /**
     * 0 is left, 1 is top, 2 is right and 3 is bottom; any other value shows no drawable.
     */
    private var direction: Int = 0
    private var drawableHeight: Int = 0
    private var drawableWidth: Int = 0
    private var drawablePadding: Int = 0
    /**
     * When true, updateCompoundDrawables removes every compound drawable instead of showing one.
     */
    private var selectedFlag = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attributes are read and the drawables scaled first. They are only applied here when
        // drawable is set, so a selectDrawable given alone in XML is not shown yet.
        initAttributes(context, attrs)
        //初始化drawable
        if (drawable != null) updateCompoundDrawables()
    }

    /**
     * 这个方法是根据用户设置的长宽去对图片进行压缩从而达到高分辨率显示
     */
    private fun scaleDrawable(drawable: Drawable?): Drawable? {
        // Without a width and height set the drawable is kept as it is.
        if (drawable == null || drawableWidth <= 0 || drawableHeight <= 0) return drawable
        // ImageUtils turns the drawable into a bitmap of the target size and back; scaleDrawables
        // stores the result in place of the field.
        val bitmap = ImageUtils.drawableToBitmap(drawable, drawableWidth, drawableHeight)
        return ImageUtils.bitmapToDrawable(bitmap)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RichTextView)
        drawableHeight =
                AutoUtils.getPercentHeightSizeBigger(typedArray.getInt(R.styleable.RichTextView_rich_drawHeight,
                    0))
        drawableWidth =
                AutoUtils.getPercentWidthSizeBigger(typedArray.getInt(R.styleable.RichTextView_rich_drawWidth,
                    0))
        drawablePadding =
                AutoUtils.getPercentWidthSizeBigger(typedArray.getInt(R.styleable.RichTextView_rich_drawPadding,
                    0))
        drawable =
                typedArray.getDrawable(R.styleable.RichTextView_rich_drawable)
        selectDrawable =
                typedArray.getDrawable(R.styleable.RichTextView_rich_selectDrawable)
        direction =
                typedArray.getInt(R.styleable.RichTextView_rich_drawDirection, 0)
        typedArray.recycle()
        // Scaling runs once here, after the sizes are known. Drawables or sizes set later need
        // another scaleDrawables call.
        scaleDrawables()
    }

    fun scaleDrawables() {
        // A null drawable, or a width or height of zero, leaves the field as it is.
        drawable = scaleDrawable(drawable)
        selectDrawable = scaleDrawable(selectDrawable)
    }

    fun setSelectedFlag(selectedFlag: Boolean) {
        this.selectedFlag = selectedFlag
    }

    /**
     * 更新方位图像
     */
    fun updateCompoundDrawables() {
        if (selectedFlag) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            return
        }
        val drawableDefault: Drawable? = drawable
        val drawableSelected: Drawable? = selectDrawable
        // With neither drawable set, the current compound drawables are left untouched.
        if (drawableDefault == null && drawableSelected == null) return

        compoundDrawablePadding = drawablePadding
        val left: Drawable?
        val top: Drawable?
        val right: Drawable?
        val bottom: Drawable?

        if (drawableSelected != null) {
            // With a selected drawable, both are combined by ImageUtils.createStateListDrawable,
            // and drawableDefault may be null here.
            left =
                    if (direction == 0) ImageUtils.createStateListDrawable(drawableDefault, drawableSelected) else null
            top =
                    if (direction == 1) ImageUtils.createStateListDrawable(drawableDefault, drawableSelected) else null
            right =
                    if (direction == 2) ImageUtils.createStateListDrawable(drawableDefault, drawableSelected) else null
            bottom =
                    if (direction == 3) ImageUtils.createStateListDrawable(drawableDefault, drawableSelected) else null
        } else {
            left = if (direction == 0) drawableDefault else null
            top = if (direction == 1) drawableDefault else null
            right = if (direction == 2) drawableDefault else null
            bottom = if (direction == 3) drawableDefault else null
        }
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    fun setDirection(direction: Int) {
        this.direction = direction
    }

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
    }

    fun setDrawableHeight(height: Int) {
        // Converted through AutoUtils when set, the same way as the XML attribute value.
        drawableHeight = AutoUtils.getPercentHeightSizeBigger(height)
    }

    fun setDrawablePadding(padding: Int) {
        drawablePadding = AutoUtils.getPercentWidthSizeBigger(padding)
    }

    fun setDrawableWidth(width: Int) {
        drawableWidth = AutoUtils.getPercentWidthSizeBigger(width)
    }

    fun setSelectDrawable(selectDrawable: Drawable?) {
        this.selectDrawable = selectDrawable
    }
}
