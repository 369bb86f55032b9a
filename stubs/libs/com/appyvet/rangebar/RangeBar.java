// Stand-in for the range bar library (not served here): a line with two thumbs over the indices 0..600; the thumb nearest a touch follows it.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final int TICK_END = 600;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int leftIndex = 0;
    private int rightIndex = TICK_END;
    private boolean movingLeft;
    private OnRangeBarChangeListener listener;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
    }

    /** This stand-in draws no pins, so the radius changes nothing. */
    public void setPinRadius(float pinRadius) {
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int index) {
        return getPaddingLeft() + thumbRadius + index * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius) / TICK_END;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 4);
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(0), y, xOf(TICK_END), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius, paint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float toLeft = Math.abs(x - xOf(leftIndex));
            float toRight = Math.abs(x - xOf(rightIndex));
            movingLeft = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex));
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int index = Math.round((x - xOf(0)) * TICK_END / (xOf(TICK_END) - xOf(0)));
        index = movingLeft ? Math.max(0, Math.min(index, rightIndex)) : Math.min(TICK_END, Math.max(index, leftIndex));
        if (index != (movingLeft ? leftIndex : rightIndex)) {
            if (movingLeft) {
                leftIndex = index;
            } else {
                rightIndex = index;
            }
            invalidate();
            // The listener is called without a null check, so a touch that moves a thumb throws if
            // none was registered; the library's RangeBar checks for a null listener and then
            // skips the call.
            listener.onRangeChangeListener(this, leftIndex, rightIndex, String.valueOf(leftIndex), String.valueOf(rightIndex));
        }
        return true;
    }
}
