/*
 * Draws its text as a right-to-left marquee, replacing TextView's own drawing: prepareScroll
 * measures the text and view and sets the start position, startScroll sets the flag and requests a
 * draw, and each onDraw then moves the text 2 px left and invalidates again. The text is drawn at
 * startX minus scrollOffset, and once it has fully left the left edge the offset is reset so it
 * re-enters from the right. The offset and running flag survive state save and restore through
 * SavedState.
 */
package com.chen.common.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zhy.autolayout.utils.AutoUtils;

public class ScrollTextView extends AppCompatTextView {

    /**
     * startX and resetX are derived in prepareScroll from the measured text width and view width;
     * scrollOffset is the value that changes per frame.
     */
    private float startX = 0, scrollOffset = 0, resetX = 0, textWidth = 0, baselineY = 0, viewWidth = 0;

    public boolean scrolling = false;
    private Paint textPaint = null;

    /**
     * Empty until prepareScroll copies the current text, so onDraw draws nothing before that call.
     */
    private String text = "";

    public ScrollTextView(Context context) {
        super(context);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    /**
     * Call after layout when possible; if the view width is still 0 it falls back to the display
     * width from the given WindowManager.
     */
    public void prepareScroll(WindowManager windowManager) {
        textPaint = this.getPaint();
        text = getText().toString();
        textPaint.setColor(getCurrentTextColor());//设置成和字体相同的颜色
        textWidth = textPaint.measureText(text);
        viewWidth = this.getWidth();
        if (viewWidth == 0 && windowManager != null) {
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }

        // Example with a 300 px view and 100 px text: startX 400, offset 400 so the first draw is
        // at x 0, and resetX is 500.
        startX = viewWidth + textWidth;
        scrollOffset = startX;
        resetX = viewWidth + 2 * textWidth;
        baselineY = AutoUtils.getPercentHeightSize(30) + getPaddingTop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // No super.onDraw call, so TextView's normal text rendering never appears.
        canvas.drawText(text, startX - scrollOffset, baselineY, textPaint);
        if (!scrolling) {
            return;
        }
        // Each frame advances 2 px and the invalidate below schedules the next frame, looping for
        // as long as scrolling stays true.
        scrollOffset += 2f;
        // Past resetX the text lies wholly left of x 0 (with the numbers above, x below -100);
        // resetting to textWidth puts x at viewWidth, just off the right edge.
        if (scrollOffset > resetX) {
            scrollOffset = textWidth;
        }
        invalidate();
    }

    /**
     * Restores only the offset and the flag; a later prepareScroll call overwrites the offset with
     * startX.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.scrollOffset = ss.step;
        this.scrolling = ss.isStarting;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.step = this.scrollOffset;
        ss.isStarting = this.scrolling;
        return ss;
    }

    public static class SavedState extends BaseSavedState {
        public boolean isStarting = false;
        public float step = 0;

        /**
         * Fields are read in the same order writeToParcel writes them: the one-element boolean
         * array, then the float.
         */
        private SavedState(Parcel in) {
            super(in);
            boolean[] flags = new boolean[1];
            in.readBooleanArray(flags);
            isStarting = flags[0];
            step = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isStarting});
            out.writeFloat(step);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
