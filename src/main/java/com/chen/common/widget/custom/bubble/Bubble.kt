/*
 * Holds a bubble's x range and y range as floats, all starting at zero.
 */
package com.chen.common.widget.custom.bubble

/**
 * The rectangle one bubble takes in BubbleView, used to keep new bubbles from overlapping it.
 */
class Bubble {
    var startX = 0f
    var endX = 0f
    var startY = 0f
    var endY = 0f
}
