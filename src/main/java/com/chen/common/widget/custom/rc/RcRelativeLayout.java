/*
 * Hands attribute loading, size changes, drawing and stroke color to one RoundCornerHelper, which
 * owns the corner path, the bounds and the stroke state. Children are drawn in dispatchDraw inside
 * a layer that the helper masks. With clip_background, draw also clips the layout's own background
 * to the same path.
 */
package com.chen.common.widget.custom.rc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.chen.common.widget.custom.rc.corner.RoundCornerHelper;
import com.chen.common.widget.custom.rc.corner.StrokeColorable;

/**
 * RelativeLayout with rounded corners and an optional border, read from the RCAttrs attributes.
 * The children are drawn into a layer that RoundCornerHelper then cuts to the corner path.
 */
public class RcRelativeLayout extends RelativeLayout implements StrokeColorable {
    /**
     * Package-private and created in the three-argument constructor, which the other two
     * constructors reach by chaining.
     */
    RoundCornerHelper helper;

    public RcRelativeLayout(Context context) {
        this(context, null);
    }

    public RcRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new RoundCornerHelper();
        // Attributes are read before any size is known; the helper only learns the size in
        // onSizeChanged.
        helper.loadAttributes(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path and bounds depend on the size, so the helper gets the new w and h here, before
        // the next draw uses them.
        helper.onSizeChanged(this, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper erases outside the path with xfermodes, so the children need their own layer.
        canvas.saveLayer(helper.bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        helper.draw(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // clip_background also cuts the layout's own background to the corner path.
        if (helper.clipBackground) {
            canvas.save();
            canvas.clipPath(helper.path);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The View constructor can refresh the drawable state before helper is created.
        if (helper != null) {
            helper.updateStrokeColor(this);
        }
    }

    @Override
    public void setStrokeColor(int color) {
        // The new color shows on the redraw that invalidate requests.
        helper.strokeColor = color;
        invalidate();
    }
}
