/*
 * Keeps the text on one line and shrinks its size until it fits the width between the paddings.
 * The size from the layout is read once at construction as the upper bound. Every text or size
 * change reruns refitText, which measures with its own Paint copy, steps the size down 1 px at a
 * time to no less than 8 sp, and applies the result in pixels.
 */
package com.renvaren.android.antiradar.utils.autofittextview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView whose text size shrinks from the size set in the layout until the text
 * fits its width.
 */
public class AutofitTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    /**
     * A separate copy, so trying sizes does not change the view's own paint.
     */
    private Paint paint;

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // getTextSize is in pixels, which is why refitText steps and applies the size in pixels.
        maxTextSize = getTextSize();
        paint = new Paint(getPaint());
        setMaxLines(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    private void refitText() {
        // Called from the TextView constructor before init has run.
        if (paint == null) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is 0 before layout, and onSizeChanged refits once it is known.
        if (available <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // E.g. text 300 px wide at 40 px in 250 px of room is shrunk 1 px per step until it fits,
        // but not below the 8 sp floor, where it may still overflow.
        while (size > minTextSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Each refit starts again from maxTextSize, so a shorter text grows back to the layout
        // size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
