/*
 * Draws a square speed gauge. setCurrentSpeed stores the speed and invalidates, and onDraw
 * rebuilds the whole picture from the current view size on each pass: a translucent dark disc, a
 * faint full arc with a coloured arc over it up to the speed, the tick marks and the number. Every
 * length is a fraction of the smaller side, so the gauge scales with the view.
 */
package com.renvaren.android.antiradar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvaren.android.antiradar.R;

/**
 * Round speed gauge: a 240° scale with a tick every 10 km/h, the arc filled up to the current
 * speed, and the speed as a number in the middle.
 */
public class Speedometer extends View {
    private static final int MAX_SPEED = 200;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 150° is lower left and 150 + 240 = 390°, i.e.
     * 30°, is lower right, which leaves a 120° gap at the bottom.
     */
    private static final float START_ANGLE = 150;
    private static final float SWEEP_ANGLE = 240;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * Only the arc is capped at MAX_SPEED, and the number in the middle shows this value as it is.
     */
    private int currentSpeed = 0;

    public Speedometer(Context context) {
        super(context);
        init();
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setColor(Color.argb(120, 0, 0, 0));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.argb(90, 255, 255, 255));
        speedArcPaint.setStyle(Paint.Style.STROKE);
        speedArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        tickPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCurrentSpeed(int speed) {
        currentSpeed = speed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.speedometer_size);
        // Takes the smaller of the two resolved sizes for both sides, so a wide or tall slot still
        // gives a round gauge.
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Before layout the size is 0, and nothing is drawn.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        // E.g. a 300 px view gives a radius of 150, a stroke of 15 and an arc radius of 135.
        float stroke = size / 20f;

        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        // The stroke is centred on the path, so insetting by a full stroke keeps the arc inside
        // the disc with half a stroke to spare.
        float arcRadius = radius - stroke;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        arcPaint.setStrokeWidth(stroke);
        speedArcPaint.setStrokeWidth(stroke);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // E.g. 100 km/h gives 240 × 100 / 200 = 120°, and any speed above 200 fills the whole
        // 240°.
        float speedSweep = SWEEP_ANGLE * Math.min(currentSpeed, MAX_SPEED) / MAX_SPEED;
        canvas.drawArc(arcRect, START_ANGLE, speedSweep, false, speedArcPaint);

        // Ticks inside the arc, every 10 km/h; every 50 km/h longer and thicker.
        float outer = arcRadius - stroke;
        // 0 to 200 in steps of 10 gives 21 ticks; 0, 50, 100, 150 and 200 are the major ones.
        for (int speed = 0; speed <= MAX_SPEED; speed += 10) {
            boolean major = speed % 50 == 0;
            float length = major ? stroke * 1.6f : stroke * 0.8f;
            tickPaint.setStrokeWidth(major ? stroke / 3f : stroke / 6f);
            // E.g. 50 km/h sits at 150 + 240 × 50 / 200 = 210°, a quarter of the way along the
            // scale.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * speed / MAX_SPEED);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Each tick runs from the outer radius inwards by its length along the same angle.
            canvas.drawLine(cx + outer * cos, cy + outer * sin,
                    cx + (outer - length) * cos, cy + (outer - length) * sin, tickPaint);
        }

        textPaint.setTextSize(size / 3.5f);
        // Ascent is negative, so shifting by minus half of descent plus ascent puts the middle of
        // the glyphs on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(currentSpeed), cx, textY, textPaint);
    }
}
