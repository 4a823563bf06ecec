/*
 * A two-thumb range picker that draws itself and handles its own touches. Values map to x
 * positions inset by the thumb radius, and touches map back to whole numbers. The nearer thumb
 * moves on each press and drag, and the listener hears every change. Values set through setRules
 * or setValue redraw without notifying the listener.
 */
package com.evlalin.user.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs picking a whole-number range between min and max, at least reserve apart.
 */
public class RangeSeekBar extends View {

    private float min = 0, max = 100, reserve = 0;
    private float leftValue = 0, rightValue = 100;
    private boolean showBar = true;
    private boolean canTouch = true;
    /**
     * Chosen on press and kept for the moves of the same gesture.
     */
    private boolean movingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * cells is the number of steps per unit; the values are whole numbers either way.
     */
    public void setRules(float min, float max, float reserve, int cells) {
        this.min = min;
        this.max = max;
        this.reserve = reserve;
        // New rules put the thumbs at both ends.
        leftValue = min;
        rightValue = max;
        invalidate();
    }

    public void setValue(float left, float right) {
        // Clamps both values into min to max, with right not below left. reserve is applied only
        // while dragging.
        leftValue = Math.max(min, Math.min(left, max));
        rightValue = Math.max(leftValue, Math.min(right, max));
        invalidate();
    }

    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
        invalidate();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    private float toX(float value) {
        float r = radius();
        // Inset by the radius so the thumbs stay whole at the ends. With width 400, radius 24 and
        // a range of 0 to 100, the value 50 lands at x 200.
        return r + (getWidth() - 2 * r) * (value - min) / (max - min);
    }

    private float toValue(float x) {
        float r = radius();
        float v = min + (x - r) / (getWidth() - 2 * r) * (max - min);
        // Clamped to min to max and rounded, so touches always yield whole numbers.
        return Math.round(Math.max(min, Math.min(v, max)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * radius() + 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = radius();
        paint.setStrokeWidth(r / 3);
        if (showBar) {
            paint.setColor(Color.parseColor("#DADBDA"));
            canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        }
        paint.setColor(Color.parseColor("#FF7A45"));
        canvas.drawLine(toX(leftValue), cy, toX(rightValue), cy, paint);
        canvas.drawCircle(toX(leftValue), cy, r, paint);
        canvas.drawCircle(toX(rightValue), cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no span between min and max there is nothing to pick, so touches are refused and
        // not consumed.
        if (!canTouch || max <= min) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the right thumb. The exception is when both thumbs sit on one value
                // above min: then the left thumb is taken, so the pair can be pulled apart
                // downwards.
                movingLeft = Math.abs(value - leftValue) < Math.abs(value - rightValue)
                        || (value == leftValue && value == rightValue && value > min);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (movingLeft) {
                    // The moving thumb stays reserve apart from the other. With reserve 10 and
                    // right at 50, a left drag to 45 stops at 40.
                    leftValue = Math.max(min, Math.min(value, rightValue - reserve));
                } else {
                    rightValue = Math.min(max, Math.max(value, leftValue + reserve));
                }
                invalidate();
                // Called on every press and move, even when the value did not change.
                if (listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue);
                }
                return true;
            // Up and cancel end the gesture with no change.
            default:
                return true;
        }
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max);
    }
}
