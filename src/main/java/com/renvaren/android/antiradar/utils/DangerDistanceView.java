/*
 * Draws a grey full-size background, then a red bar from the left whose width is the share of the
 * warning distance already covered. Each setter stores its value and calls invalidate, so the bar
 * is redrawn.
 */
package com.renvaren.android.antiradar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar showing how much of the way to the active danger is covered: empty at the
 * distance where the warning started (activeDangerDistance), full at the danger.
 */
public class DangerDistanceView extends View {
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();

    private double activeDangerDistance = 0;
    private int distance = 0;

    public DangerDistanceView(Context context) {
        super(context);
        init();
    }

    public DangerDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.RED);
    }

    public void setActiveDangerDistance(double activeDangerDistance) {
        this.activeDangerDistance = activeDangerDistance;
        invalidate();
    }

    public void setDistance(int distance) {
        this.distance = distance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        // For example, activeDangerDistance 500 and distance 200 give 1 - 0.4 = 0.6, a bar across
        // 60% of the width.
        float covered = (float) (1 - distance / activeDangerDistance);
        // Clamped to 0..1: a distance larger than activeDangerDistance gives a negative share and
        // so an empty bar.
        covered = Math.max(0f, Math.min(1f, covered));
        canvas.drawRect(0, 0, getWidth() * covered, getHeight(), progressPaint);
    }
}
