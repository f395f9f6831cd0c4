/*
 * Clips a view's drawing to a rounded-rectangle or circle shape and can paint a border along that
 * shape. loadAttributes must run first, since it reads the shape and stroke settings and creates
 * the path, bounds, region and paint that the other methods use. onSizeChanged stores the view's
 * size in bounds and rebuilds path and clipRegion through updatePath. draw then uses path to paint
 * the border and erase everything outside the shape. updateStrokeColor resolves a colour from the
 * view's current states and pushes it to views that implement StrokeColorable.
 */
package com.chen.common.widget.custom.rc.corner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.chen.common.CommonResources;

import java.util.ArrayList;
import java.util.List;

public class RoundCornerHelper {
    public boolean roundAsCircle = false;
    /**
     * Corner radii as x/y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left, so indices 0-1 belong to the top-left corner.
     */
    public float[] radii = new float[8];

    /**
     * Optional list from the stroke_color attribute; when it is null, updateStrokeColor leaves the
     * colour alone.
     */
    public ColorStateList strokeColorList;
    /**
     * Border thickness in pixels; 0, the default, skips the border passes in draw.
     */
    public int strokeWidth;
    /**
     * Colour draw uses for the border; it starts as the list's default colour, or white when there
     * is no list.
     */
    public int strokeColor;
    public boolean initialized;
    public boolean clipBackground;
    public Path path;
    public RectF bounds;
    public Paint paint;
    /**
     * Colour returned by getColorForState when no entry of the list matches the view's states.
     */
    public int defaultStrokeColor;
    /**
     * Area of path as an integer region limited to the padded rect, rebuilt each time the path is.
     */
    public Region clipRegion;

    public OnStateChangedListener stateListener;

    /**
     * Per-corner radii fall back to round_corner, so round_corner=8px with only top_left=16px
     * gives 16 at top-left and 8 at the other three corners.
     */
    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, CommonResources.Styleable.RCAttrs);
        roundAsCircle = a.getBoolean(CommonResources.Styleable.RCAttrs_round_as_circle, false);
        strokeColorList = a.getColorStateList(CommonResources.Styleable.RCAttrs_stroke_color);
        if (strokeColorList != null) {
            strokeColor = strokeColorList.getDefaultColor();
            defaultStrokeColor = strokeColorList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultStrokeColor = Color.WHITE;
        }
        strokeWidth = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_stroke_width, 0);
        clipBackground = a.getBoolean(CommonResources.Styleable.RCAttrs_clip_background, false);
        int defaultRadius = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_round_corner, 0);
        int topLeftRadius = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_round_corner_top_left, defaultRadius);
        int topRightRadius = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_round_corner_top_right, defaultRadius);
        int bottomLeftRadius = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_round_corner_bottom_left, defaultRadius);
        int bottomRightRadius = a.getDimensionPixelSize(CommonResources.Styleable.RCAttrs_round_corner_bottom_right, defaultRadius);
        a.recycle();
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;

        // These objects are created only here, so calling onSizeChanged, updatePath or draw before
        // loadAttributes fails on null fields.
        bounds = new RectF();
        path = new Path();
        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * Erases the view's own drawing, so it must run after that content is on the canvas. The
     * shared Paint gets its colour, style and transfer mode set anew in each pass.
     */
    public void draw(Canvas canvas) {

        if (strokeWidth > 0) {
            // First pass clears a band along the outline with DST_OUT. The width is doubled
            // because a stroke is centred on the path and its outer half is later removed with the
            // outside area. For example, strokeWidth 4 gives an 8px stroke, of which 4px stay
            // visible inside the shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Path targetPath;
        // Up to API 27 the mask keeps only destination pixels covered by the filled path (DST_IN).
        // On later versions it builds the area outside the path and removes it with DST_OUT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            targetPath = path;
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            targetPath = new Path();
            // 整个区域减去圆角路径，得到需要清除的部分
            targetPath.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
            targetPath.op(path, Path.Op.DIFFERENCE);
        }
        canvas.drawPath(targetPath, paint);
    }

    /**
     * Insets the bounds by the view's padding and rebuilds path and clipRegion; bounds must
     * already hold the size, which onSizeChanged provides.
     */
    public void updatePath(View boundView) {
        final int width = (int) bounds.width();
        final int height = (int) bounds.height();
        RectF rect = new RectF();
        rect.left = boundView.getPaddingLeft();
        rect.top = boundView.getPaddingTop();
        rect.right = width - boundView.getPaddingRight();
        rect.bottom = height - boundView.getPaddingBottom();
        path.reset();

        // The radius is half the shorter side of the padded rect, so a 200x100 padded rect gives r
        // = 50. The circle is centred on the whole view, using integer halves of width and height,
        // not on the padded rect.
        if (roundAsCircle) {
            final float r;
            // 用最短边的一半作为圆的半径
            if (rect.width() >= rect.height()) {
                r = rect.height() / 2;
            } else {
                r = rect.width() / 2;
            }
            PointF circleCenter = new PointF(width / 2, height / 2);
            // The two moveTo calls after addCircle add no area, so the filled shape is still just
            // the circle.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(circleCenter.x, circleCenter.y, r, Path.Direction.CW);
                // 在左上角和右下角各加一个起点
                path.moveTo(0, 0);
                path.moveTo(width, height);
            } else {
                // The y argument circleCenter.y - r + r equals circleCenter.y, so this is the same
                // circle as in the older-API branch.
                path.moveTo(rect.left, circleCenter.y - r);
                path.addCircle(circleCenter.x, circleCenter.y - r + r, r, Path.Direction.CW);
            }
        } else {
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }
        // Region coordinates are ints, so the padded rect is truncated before the path is clipped
        // to it.
        Region clip = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        clipRegion.setPath(path, clip);
    }

    public void onSizeChanged(View view, int w, int h) {
        bounds.set(0f, 0f, w, h);
        updatePath(view);
    }

    /**
     * Does nothing unless the view implements StrokeColorable and strokeColorList is non-null and
     * stateful.
     */
    public void updateStrokeColor(View view) {
        if (view instanceof StrokeColorable) {
            List<Integer> states = new ArrayList<>();
            // state_checkable is added for every Checkable view, and state_checked only while it
            // is checked.
            if (view instanceof Checkable) {
                states.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    states.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                states.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                states.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                states.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                states.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                states.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                states.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                states.add(android.R.attr.state_window_focused);
            }

            if (strokeColorList != null && strokeColorList.isStateful()) {
                int[] stateSet = new int[states.size()];
                for (int i = 0; i < states.size(); i++) {
                    stateSet[i] = states.get(i);
                }

                // The local shadows the field, so this.strokeColor is not changed here. The colour
                // reaches the view only through setStrokeColor.
                int strokeColor = strokeColorList.getColorForState(stateSet, defaultStrokeColor);
                ((StrokeColorable) view).setStrokeColor(strokeColor);
            }
        }
    }


    /**
     * view的check改变回调
     */
    public interface OnStateChangedListener {
        /**
         * 状态改变回调
         *
         * @param view    改变后状态的view
         * @param checked 改变后的check状态
         */
        void onStateChanged(View view, boolean checked);
    }
}
