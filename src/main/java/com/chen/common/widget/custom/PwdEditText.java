/*
 * Draws a six-cell password box over an EditText: onDraw paints a white background, six light-grey
 * outlined cells of equal width and one black dot per entered character, while onTextChanged
 * records the text length, requests a redraw and calls the listener when the length is exactly
 * six. Because the background is painted after super.onDraw, the EditText's own text is covered
 * and only the dots show.
 */
package com.chen.common.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PwdEditText extends AppCompatEditText {

    private final int startOffset = 0;
    private final int separatorCount = 5; //分隔线的条数
    private final int passwordLength = 6; //密码位数
    private int viewWidth, viewHeight; //控件宽高
    private Paint backgroundPaint; //背景色
    private Paint borderPaint; //边框
    private Paint dotPaint; //密码点画笔
    /**
     * Updated on every text change and used by onDraw as the number of dots to draw.
     */
    private int inputLength; //视情况替换为EditText的getTextLeng()方法
    private Rect slotRect;
    private InputFinishListener inputFinishListener; //密码完成输入的监听器

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint = new Paint();
        dotPaint.setColor(Color.BLACK); //密码颜色
        dotPaint.setStyle(Paint.Style.FILL); //密码的风格：圆点
        dotPaint.setAntiAlias(true); //抗锯齿

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE); //边框的风格：线形
        borderPaint.setColor(Color.LTGRAY); //边框的颜色：浅灰色
        borderPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE); //背景的颜色：白色
        slotRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.viewWidth = getWidth();
        this.viewHeight = getHeight();

        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint); //画背景

        // Integer division: a 605 px wide view gives 100 px cells, leaving 5 px on the right
        // outside any cell.
        int slotWidth = viewWidth / passwordLength; //每条分隔线间的长度

        // Cells are inset 2 px from the top and bottom edges.
        int slotTop = 2;
        int slotBottom = viewHeight - slotTop;

        for (int i = 0; i < passwordLength; i++) {  //画6个格子
            int start = startOffset + i * slotWidth;
            int end = start + slotWidth;

            slotRect.left = start;
            slotRect.top = slotTop;
            slotRect.right = end;
            slotRect.bottom = slotBottom;

            canvas.drawRect(slotRect, this.borderPaint);
        }

        // Dot centres sit mid-cell: with 100 px cells the x values are 50, 150, 250 and so on, at
        // half the view height with a 5 px radius.
        for (int i = 0; i < inputLength; i++) {  //画密码圆点
            int cx = startOffset + slotWidth / 2 + i * slotWidth;
            int cy = viewHeight / 2;
            float radius = 5;
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        this.inputLength = text.toString().length();

        invalidate();

        // Fires whenever a change leaves exactly six characters, including replacing one of six,
        // but not for longer text.
        if (inputLength == passwordLength && inputFinishListener != null) {
            inputFinishListener.onInputFinished(text.toString());
        }
    }

    public void setOnInputFinishListener(InputFinishListener listener) {
        inputFinishListener = listener;
    }

    public interface InputFinishListener {
        void onInputFinished(String pwd);
    }
}
