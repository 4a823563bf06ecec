package com.evlalin.user.util.facefr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The green frame drawn over the camera preview where the ID card is to be held.
 */
public class DetectView extends View {

    private final Paint mPaint = new Paint();

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff00ff00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f, mPaint);
    }
}
