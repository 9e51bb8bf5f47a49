/*
 * Shows an image through the view's matrix. fitImage sets a fit-and-centre scale and resets the
 * zoom whenever a bitmap is set or the view size changes. Pinches go through the
 * ScaleGestureDetector, whose onScale scales the matrix about the fingers' focus, and one-finger
 * drags translate it. After each change fixTranslation maps the image bounds through the matrix
 * and shifts them back. The field scale tracks the zoom relative to the fitted size.
 */
package com.renvaren.android.antiradar.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets it be zoomed (pinch, 1x to 4x) and panned
 * (drag) through the image matrix. A new bitmap resets the zoom.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image: onScale keeps it between 1 and MAX_SCALE, and fitImage
     * resets it to 1.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so that scale × factor stays within 1..4, e.g. at scale 3.5 a
                // factor of 1.5 is cut to 4 / 3.5 ≈ 1.14.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and onSizeChanged calls this again once the view has one;
        // drawables with no intrinsic size cannot be fitted.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // E.g. a 1000×500 image in a 500×500 view gets fit 0.5, becomes 500×250, and is moved down
        // by (500 − 250) / 2 = 125.
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /** Keeps the image edges at the view edges, or centred where it is smaller than the view. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Mapping the intrinsic bounds through the current matrix gives where the image now lies
        // on screen.
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Both axes are corrected independently, so a wide image can be pinned at the sides while
        // still centred vertically.
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            // If the image is narrower than the view it is centred, e.g. 200 wide in 500 with its
            // left edge at 50 shifts by (500 − 200) / 2 − 50 = 100.
            return (viewSize - (end - start)) / 2f - start;
        }
        // If the image is larger than the view, an edge that has moved inside the view is pulled
        // back to the view edge, so no gap shows.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is up to date when ACTION_MOVE is
        // handled below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so the focus movement of a pinch
                // is not applied a second time as a drag.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixTranslation();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With the lifting finger at index 0 the position is taken from index 1, otherwise
                // from index 0, so the next move does not jump.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
