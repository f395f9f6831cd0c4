/*
 * Scatters tappable bubbles, one per Diamond, at random spots that don't overlap, plus a
 * bottom-centered wait view that shows only when there are no diamonds. initialize resets the
 * layout and posts initView. initView needs the measured size to compute the random ranges, then
 * builds each bubble as a RichTextView, places it and starts its grow-in and floating animations.
 * A tap reports the diamond, plays the sound and flies the bubble to the top-left corner before
 * removing it; after the last one, the listener's over is called. onDestroy stops the animations
 * and releases the MediaPlayer.
 */
package com.chen.common.widget.custom.bubble

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import com.chen.common.R
import com.chen.common.util.DecimalUtils
import com.chen.common.widget.custom.RichTextView
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import java.util.Random
import java.util.concurrent.TimeUnit

class BubbleView : RelativeLayout {

    private var childDrawable: Drawable? = null
    private var childHeight: Int = 0
    private var childTextColor: Int = 0
    private var childTextSize: Float = 0f
    private var childWidth: Int = 0
    private var mListener: OnItemClickListener? = null
    private var mediaPlayer: MediaPlayer? = null
    private var parentHeight: Int = 0
    private var parentWidth: Int = 0
    /**
     * Ranges for random placement, set in initView: x spans 0 to randomWidth and y spans deviation
     * to deviation plus randomHeight.
     */
    private var randomHeight: Int = 0
    private var randomWidth: Int = 0
    private var royaltyDrawable: Drawable? = null
    private var royaltyHeight: Int = 0
    private var royaltyWidth: Int = 0
    private var specialDrawable: Drawable? = null
    private var specialHeight: Int = 0
    private var specialWidth: Int = 0
    private var waitDrawable: Drawable? = null
    private var waitHeight: Int = 0
    private var waitTextColor: Int = 0
    private var waitTextSize: Float = 0f
    private var waitView: RichTextView? = null
    private var waitWidth: Int = 0
    /**
     * diamondList holds the data, bubbles holds the rectangles placed so far, and views holds the
     * bubbles not yet tapped.
     */
    private val diamondList: MutableList<Diamond>
    private val bubbles: MutableList<Bubble>
    private val views: MutableList<View>
    private val defaultWidth = 130
    private val defaultHeight = 130
    private val defaultTextColor = Color.parseColor("#ffffff")
    private val defaultTextSize = 38
    private var waitText = ""
    /**
     * A vertical offset from AutoUtils. Bubbles are placed at least this far from the top, and the
     * wait view sits this far above the bottom.
     */
    private var deviation: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
        defStyleAttr) {
        diamondList = ArrayList()
        bubbles = ArrayList()
        views = ArrayList()
        deviation = AutoUtils.getPercentHeightSize(200)
        initAttrs(context, attrs)
    }

    /**
     * 添加儿子View
     */
    private fun addChildView() {
        diamondList.forEachIndexed { index, diamond ->
            val richTextView = RichTextView(context)
            richTextView.text = DecimalUtils.stripTrailingZeros(diamond.diamond)
            // The tag is the index into diamondList that childClick reads. It stays valid because
            // taps remove entries only from views, never from diamondList.
            richTextView.tag = index
            richTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize)
            richTextView.gravity = Gravity.CENTER
            richTextView.setTextColor(childTextColor)
            //设置Drawable
            var drawable = childDrawable
            var drawHeight = childHeight
            var drawWidth = childWidth
            // COMMISSION_COIN and LUCKCOIN get their own drawable and size, and every other type
            // keeps the child defaults.
            when (diamond.typeEnum) {
                "COMMISSION_COIN" -> {
                    drawable = royaltyDrawable
                    drawHeight = royaltyHeight
                    drawWidth = royaltyWidth
                }
                "LUCKCOIN" -> {
                    drawable = specialDrawable
                    drawHeight = specialHeight
                    drawWidth = specialWidth
                }
                else -> {
                }
            }
            // Sizes are set before scaleDrawables so the icon is scaled to them, and direction 1
            // puts the icon above the text.
            if (drawable != null) {
                richTextView.setDrawable(drawable)
                richTextView.setDrawableHeight(drawHeight)
                richTextView.setDrawableWidth(drawWidth)
                richTextView.scaleDrawables()
                richTextView.setDirection(1)
                richTextView.updateCompoundDrawables()
            }
            // The position is set before addView, and the rectangle joins bubbles so that later
            // bubbles avoid it.
            bubbles.add(setChildViewPosition(richTextView))
            richTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    childClick(v)
                }
            })
            initAnim(richTextView)
            initFloatAnim(richTextView)
            views.add(richTextView)
            // WRAP_CONTENT lets the text and drawable set the real size, while placement only
            // assumes childWidth by childHeight.
            addView(richTextView, LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * 添加等待View
     */
    private fun addWaitView() {
        waitView = RichTextView(context)
        waitView?.let { view ->
            view.text = waitText
            view.setTextColor(waitTextColor)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, waitTextSize)
            waitDrawable?.let {
                view.setDrawable(it)
                view.setDrawableHeight(waitHeight)
                view.setDrawableWidth(waitWidth)
                view.scaleDrawables()
                view.setDirection(1)
                view.updateCompoundDrawables()
            }
            // When there are any diamonds, the wait view is hidden and gets no floating animation.
            if (diamondList.isNotEmpty()) {
                view.visibility = View.GONE
            } else {
                initFloatAnim(view)
            }
            // Taps within one second of the last handled tap are dropped.
            RxView.clicks(view)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    mListener?.waitClick()
                }
            val params = LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_HORIZONTAL)
                addRule(ALIGN_PARENT_BOTTOM)
                setMargins(0, 0, 0, deviation)
            }
            addView(view, params)
        }
    }


    /**
     * 停止动画
     */
    private fun animFinish() {
        // clearAnimation stops the view-based float animation on each untapped bubble and on the
        // wait view.
        views.forEach { view -> view.clearAnimation() }
        waitView?.clearAnimation()
    }

    /**
     * 消失动画
     */
    private fun animRemoveView(view: View) {
        // The float is cleared first so it does not offset the view while x and y animate to 0,
        // the layout's top-left corner, over one second.
        view.clearAnimation()
        view.animate()
            .x(0f)
            .y(0f)
            .setDuration(1000)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Disabling the view at the start keeps a second tap from reporting the same
                    // bubble during the flight.
                    view.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    removeView(view)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .start()
    }

    /**
     * 点击子类事件
     */
    private fun childClick(v: View) {
        // The tag was set to the Diamond's index in addChildView.
        val position = v.tag as Int
        mListener?.itemClick(position, diamondList[position])
        mediaPlay()
        views.remove(v)
        animRemoveView(v)
        // views holds only untapped bubbles, so over fires once the last one is tapped; the wait
        // view is not counted.
        if (views.isEmpty()) mListener?.over()
    }

    /**
     * 初始化出现的动画
     */
    private fun initAnim(v: View) {
        // Bubbles start invisible at zero scale, then grow to full size over two seconds.
        v.alpha = 0f
        v.scaleX = 0f
        v.scaleY = 0f
        v.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(2000)
            .start()
    }

    /**
     * 初始化属性
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // The player is created once per view and reused for every tap until onDestroy releases
        // it.
        mediaPlayer = MediaPlayer.create(context, R.raw.audio)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleView)

        // Sizes fall back to 130 and text sizes to 38 before AutoUtils converts them, and the text
        // sizes are later applied in pixels.
        childWidth = AutoUtils.getPercentWidthSize(ta.getInt(R.styleable.BubbleView_bubble_childWidth,
            defaultWidth))
        childHeight = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_childHeight,
            defaultHeight))
        childTextSize = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_childTextSize,
            defaultTextSize)).toFloat()
        childDrawable = ta.getDrawable(R.styleable.BubbleView_bubble_childDrawable)
        childTextColor = ta.getColor(R.styleable.BubbleView_bubble_childTextColor, defaultTextColor)

        specialDrawable = ta.getDrawable(R.styleable.BubbleView_bubble_specialDrawable)
        specialWidth = AutoUtils.getPercentWidthSize(ta.getInt(R.styleable.BubbleView_bubble_specialWidth,
            defaultWidth))
        specialHeight = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_specialHeight,
            defaultHeight))

        royaltyDrawable = ta.getDrawable(R.styleable.BubbleView_bubble_royaltyDrawable)
        royaltyWidth = AutoUtils.getPercentWidthSize(ta.getInt(R.styleable.BubbleView_bubble_royaltyWidth,
            defaultWidth))
        royaltyHeight = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_royaltyHeight,
            defaultHeight))

        waitWidth = AutoUtils.getPercentWidthSize(ta.getInt(R.styleable.BubbleView_bubble_waitWidth,
            defaultWidth))
        waitHeight = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_waitHeight,
            defaultHeight))
        waitTextSize = AutoUtils.getPercentHeightSize(ta.getInt(R.styleable.BubbleView_bubble_waitTextSize,
            defaultTextSize)).toFloat()
        waitDrawable = ta.getDrawable(R.styleable.BubbleView_bubble_waitDrawable)
        waitTextColor = ta.getColor(R.styleable.BubbleView_bubble_waitTextColor, defaultTextColor)
        waitText = ta.getString(R.styleable.BubbleView_bubble_waitText)

        ta.recycle()
    }

    /**
     * 初始化view飘动动画
     */
    private fun initFloatAnim(v: View) {
        // Moves the view from 10 px above its laid-out spot to 20 px below and back, one second
        // each way, repeating Int.MAX_VALUE times.
        val translateAnimation =
            TranslateAnimation(0f, 0f, -10f, 20f)
        translateAnimation.apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 1000
            repeatCount = Int.MAX_VALUE
            repeatMode = TranslateAnimation.REVERSE
        }
        v.startAnimation(translateAnimation)
    }

    private fun initView() {
        // Runs from the posted Runnable in initialize, so the measured size is known.
        parentWidth = measuredWidth
        parentHeight = measuredHeight
        randomWidth = parentWidth - childWidth
        // Worked: a 1080 by 1500 parent with 130 by 130 children gives x from 0 to 950 and y from
        // deviation to deviation plus 980.
        randomHeight = parentHeight - childHeight * 4
        addChildView()
        addWaitView()
    }

    /**
     * 释放媒体资源
     */
    private fun mediaFinish() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
        }
    }

    private fun mediaPlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                // A tap while the sound is playing restarts it from the beginning.
                mediaPlayer!!.seekTo(0)
            }
            mediaPlayer!!.start()
        }
    }

    /**
     * 设置儿子的位置
     */
    private fun setChildViewPosition(v: TextView, attempt: Int = 0): Bubble {
        // Placement uses childWidth and childHeight for every bubble. It retries with a new random
        // spot until there is no overlap; after 100 tries the bubble keeps the last spot, overlap
        // or not, so bubbles that don't fit the area still show.
        val random = Random()

        val x = random.nextFloat() * randomWidth
        val y = random.nextFloat() * randomHeight + deviation
        val endX = childWidth + x
        val endY = childHeight + y
        var overlaps = false
        for (bubble in bubbles) {
            // Strict comparisons mean that rectangles sharing only an edge don't overlap. Worked:
            // an existing bubble at x 0 to 130 and a new one at x 100 to 230 overlap horizontally,
            // since 130 > 100 and 0 < 230.
            overlaps = ((bubble.endY > y
                && bubble.startY < endY
                && bubble.endX > x
                && bubble.startX < endX)) || overlaps
        }
        if (overlaps && attempt < 100) {
            return setChildViewPosition(v, attempt + 1)
        } else {
            v.x = x
            v.y = y
            val bubble = Bubble()
            bubble.startX = x
            bubble.endX = endX
            bubble.startY = y
            bubble.endY = endY
            return bubble
        }
    }

    fun initialize(diamonds: List<Diamond>) {
        animFinish()
        // removeAllViews also drops the wait view, which initView creates again.
        removeAllViews()
        if (diamondList.isNotEmpty()) {
            diamondList.clear()
            bubbles.clear()
            views.clear()
        }
        diamondList.addAll(diamonds)
        // Posting defers the build until after a pending layout, when measuredWidth and
        // measuredHeight are known.
        post(object : Runnable {
            override fun run() {
                initView()
            }
        })
    }

    fun onDestroy() {
        animFinish()
        // The released player is never created again, so call this only when the view is done.
        mediaFinish()
    }

    fun setOnItemClickListener(mListener: OnItemClickListener) {
        this.mListener = mListener
    }

    /**
     * itemClick gets the tapped bubble's index and Diamond, waitClick gets the throttled wait-view
     * tap, and over fires when no untapped bubbles remain.
     */
    interface OnItemClickListener {
        fun itemClick(position: Int, diamond: Diamond)
        fun waitClick()
        fun over()
    }
}
