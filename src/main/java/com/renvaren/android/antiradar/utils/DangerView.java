/*
 * Builds its children in code from the bottom up: the bar is pinned to the bottom, the distance
 * text sits above the bar and the icon fills the rest above the text. setDistance feeds one value
 * to both the text and the bar, while setActiveDangerDistance sets only the bar's starting
 * distance.
 */
package com.renvaren.android.antiradar.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.android.antiradar.manager.DrawableManager;

/**
 * Danger panel of the video trip replay: the danger icon, the distance in metres and a
 * DangerDistanceView bar along the bottom. Its children are built in code.
 */
public class DangerView extends RelativeLayout {
    private ImageView icon;
    private TextView distanceText;
    private DangerDistanceView distanceView;

    public DangerView(Context context) {
        super(context);
        init();
    }

    public DangerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // White with alpha 200 of 255, so what lies behind shows through a little.
        setBackgroundColor(Color.argb(200, 255, 255, 255));

        distanceView = new DangerDistanceView(getContext());
        // Generated ids let the ABOVE rules below refer to the bar and the text. The icon needs
        // none because no rule refers to it.
        distanceView.setId(generateViewId());
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(6));
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        // The bar is added first so its id exists before the text's rule refers to it.
        addView(distanceView, barParams);

        distanceText = new TextView(getContext());
        distanceText.setId(generateViewId());
        distanceText.setTextColor(Color.BLACK);
        distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        distanceText.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ABOVE, distanceView.getId());
        addView(distanceText, textParams);

        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The icon's MATCH_PARENT height is limited by the ABOVE rule, so it takes the space left
        // above the text.
        iconParams.addRule(ABOVE, distanceText.getId());
        iconParams.setMargins(dp(8), dp(8), dp(8), 0);
        addView(icon, iconParams);
    }

    private int dp(float value) {
        // Converts density-independent pixels to pixels and truncates. For example, 6 dp at
        // density 2.75 gives 16.5, which becomes 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Hides the panel until the replay reaches the first danger segment.
     */
    public void setRelativeLayoutVisibility() {
        // INVISIBLE, not GONE, so the panel keeps its place in the layout while hidden.
        setVisibility(INVISIBLE);
    }

    public void setDangerType(Integer dangerType) {
        icon.setImageDrawable(DrawableManager.getInstance().getDangerDrawable(getContext(), dangerType, true));
    }

    public void setActiveDangerDistance(double activeDangerDistance) {
        distanceView.setActiveDangerDistance(activeDangerDistance);
    }

    public void setDistance(int distance) {
        // The distance is shown as a bare integer, and the same value moves the bar.
        distanceText.setText(String.valueOf(distance));
        distanceView.setDistance(distance);
    }
}
