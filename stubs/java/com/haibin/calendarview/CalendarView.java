/*
 * Stand-in for CalendarView's CalendarView (com.haibin:calendarview is not served by Maven
 * Central): a one-month grid (weeks start on Sunday) that keeps the marked (scheme) days, draws
 * them with a dot behind the number, and hands a tapped day (with its scheme) to the intercept
 * listener, or selects it when the listener doesn't intercept it. A marked day shows its scheme
 * text, small, under the number.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub is a single View drawing one month, where the library's CalendarView is a layout of
 * swipeable month pages with a configurable week start.
 */
public class CalendarView extends View {
    private static final int DEFAULT_SCHEME_COLOR = 0xFFFFB000;
    private final Map<String, Calendar> mSchemeDates = new HashMap<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private OnCalendarInterceptListener mInterceptListener;
    private int mYear;
    private int mMonth;
    private Calendar mSelected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = 48 * density;
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSchemePaint.setTextSize(7 * density);
        mSchemePaint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mYear = now.get(java.util.Calendar.YEAR);
        mMonth = now.get(java.util.Calendar.MONTH) + 1;
    }

    /** Shows the month of the given date (month 1-12) and selects that day. */
    public void scrollToCalendar(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mSelected = dayOf(day);
        invalidate();
    }

    /** Marks a day; its scheme text and colour come with it when the day is tapped. */
    public final void addSchemeDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        mSchemeDates.put(calendar.toString(), calendar);
        invalidate();
    }

    public final void update() {
        invalidate();
    }

    public final void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        invalidate();
    }

    private java.util.Calendar firstOfMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        return first;
    }

    /** The shown month's day, carrying the scheme it was marked with. */
    private Calendar dayOf(int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(mYear);
        calendar.setMonth(mMonth);
        calendar.setDay(day);
        Calendar mark = mSchemeDates.get(calendar.toString());
        if (mark != null) {
            calendar.setScheme(mark.getScheme());
        }
        return calendar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (6 * mItemHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        java.util.Calendar first = firstOfMonth();
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        float itemWidth = getWidth() / 7f;
        float radius = Math.min(itemWidth, mItemHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            Calendar calendar = dayOf(day);
            float cx = ((offset + day - 1) % 7 + 0.5f) * itemWidth;
            float cy = ((offset + day - 1) / 7 + 0.5f) * mItemHeight;
            if (calendar.getScheme() != null) {
                mMarkPaint.setStyle(Paint.Style.FILL);
                // Every marked day gets the same fixed dot colour in this stub; the library draws
                // marks through its configurable month view and the day's scheme colour.
                mMarkPaint.setColor(DEFAULT_SCHEME_COLOR);
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            if (calendar.equals(mSelected)) {
                mMarkPaint.setStyle(Paint.Style.STROKE);
                mMarkPaint.setColor(0xFF333333);
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            if (calendar.getScheme() == null) {
                canvas.drawText(String.valueOf(day), cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
            } else {
                canvas.drawText(String.valueOf(day), cx, cy - mTextPaint.descent(), mTextPaint);
                canvas.drawText(calendar.getScheme(), cx, cy - mSchemePaint.ascent(), mSchemePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        java.util.Calendar first = firstOfMonth();
        int column = (int) (event.getX() / (getWidth() / 7f));
        int day = (int) (event.getY() / mItemHeight) * 7 + column - (first.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        if (column < 0 || column > 6 || day < 1 || day > first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
            return true;
        }
        Calendar calendar = dayOf(day);
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
        } else {
            mSelected = calendar;
            invalidate();
        }
        return true;
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }
}
