package com.renvaren.android.antiradar.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * RelativeLayout with rounded corners. The rounded background also gives the outline the
 * children are clipped to.
 */
public class RoundRelativeLayoutNormal extends RelativeLayout {
    private static final float CORNER_RADIUS_DP = 10;

    private final GradientDrawable background = new GradientDrawable();

    public RoundRelativeLayoutNormal(Context context) {
        super(context);
        init();
    }

    public RoundRelativeLayoutNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A plain colour from the layout is kept, drawn with round corners.
        Drawable current = getBackground();
        if (current instanceof ColorDrawable) {
            background.setColor(((ColorDrawable) current).getColor());
        }
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CORNER_RADIUS_DP, getResources().getDisplayMetrics()));
        setBackground(background);
        setClipToOutline(true);
    }

    /**
     * colorRes is a color resource id.
     */
    public void setBackgroundColor(int colorRes, Context context) {
        setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * Colours the rounded background (value_item rows are also coloured through this).
     */
    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
