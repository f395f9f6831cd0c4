/*
 * Draws a horizontal bar with rounded ends, split into up to three gradient segments whose lengths
 * are percentages of the bar. setWeights stores the list and invalidates. onDraw then paints a
 * circle cap at each end and, left to right, one flat segment for each positive weight, each with
 * its own start-to-end gradient from gradientColors. The caps take the colors of the first and
 * last visible segments, so each end matches the segment it touches.
 */
package com.chen.common.widget.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GoodProgressView(context: Context, attrs: AttributeSet?,
                       defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    private val barPaint = Paint()
    private val capPaint = Paint()
    /**
     * Entry i pairs with weights[i] and holds the start and end color of segment i.
     */
    private var gradientColors = ArrayList<IntArray>()
    private var weights = ArrayList<Float>()
    private val primaryColor = Color.parseColor("#5161FF")
    private val secondaryColor = Color.parseColor("#FFC686")
    private val tertiaryColor = Color.parseColor("#FFA070")
    private val primaryEndColor = Color.parseColor("#6E95FF")
    private val secondaryEndColor = Color.parseColor("#FF6E00")
    private val tertiaryEndColor = Color.parseColor("#FF6C70")

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        initPaints()
        gradientColors.add(intArrayOf(primaryColor, primaryEndColor))
        gradientColors.add(intArrayOf(secondaryColor, secondaryEndColor))
        gradientColors.add(intArrayOf(tertiaryColor, tertiaryEndColor))
    }

    private fun initPaints() {
        barPaint.isAntiAlias = true
        barPaint.style = Paint.Style.FILL
        barPaint.color = Color.BLACK

        capPaint.isAntiAlias = true
        capPaint.style = Paint.Style.FILL
        capPaint.color = Color.BLACK
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (weights.isEmpty()) return
        // A line stroked as thick as the view fills the full height between startX and endX, and
        // the end circles make the bar look rounded.
        barPaint.strokeWidth = height.toFloat()
        val radius = (height / 2).toFloat()
        var startX = radius
        // Worked: width 300 and height 20 give radius 10 and 280 px for the segments, so a weight
        // of 50 spans x 10 to 150.
        val progressWidth = width - 2 * radius

        // Weights are read at indices 0 to 2, so the list needs at least three entries.
        val startCapColor =
                if (weights[0] > 0) primaryColor else if (weights[1] > 0) secondaryColor else tertiaryColor
        capPaint.color = startCapColor
        canvas?.drawCircle(radius, radius, radius, capPaint)

        val endCapColor =
                if (weights[2] > 0) tertiaryEndColor else if (weights[1] > 0) secondaryEndColor else primaryEndColor
        capPaint.color = endCapColor
        canvas?.drawCircle(width - radius, radius, radius, capPaint)



        for (i in 0 until weights.size) {
            val weight = weights[i]
            // Weights are percentages of progressWidth. Zero or negative weights draw nothing and
            // don't advance startX.
            val fraction = (weight / 100)
            if (weight > 0) {
                val segmentWidth = fraction * progressWidth
                val startColor = gradientColors[i][0]
                val endColor = gradientColors[i][1]
                val endX = startX + segmentWidth // 直接计算终点
                val gradient = LinearGradient(startX, 0f, endX, 0f, startColor, endColor,
                    Shader.TileMode.CLAMP)

                barPaint.shader = gradient
                canvas?.drawLine(startX, radius, endX, radius, barPaint)
                startX = endX
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setWeights(weights: ArrayList<Float>) {
        this.weights = weights
        // When the third weight is zero or less, the second value moves into the third slot, so it
        // is drawn with the third gradient and sets the end cap color. The caller's list is
        // changed in place.
        if (this.weights[2] <= 0f) {
            this.weights[2] = this.weights[1]
            this.weights[1] = 0f
        }
        invalidate()
    }
}
