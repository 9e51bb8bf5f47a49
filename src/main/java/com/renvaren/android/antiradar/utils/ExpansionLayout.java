/*
 * Shows or hides its content by scaling its measured height with a fraction from 0 (collapsed) to
 * 1 (expanded). expand, collapse and the public setExpanded all go through the private
 * setExpanded, which either sets the fraction at once or animates it. Each new fraction requests a
 * layout, so onMeasure applies it on the next pass. At most one animator is kept, and a new call
 * stops the one before it.
 */
package com.renvaren.android.antiradar.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows its content only when expanded. Collapsed it measures to height 0;
 * the animated change scales the content height between 0 and its full height.
 */
public class ExpansionLayout extends FrameLayout {
    private static final long DURATION = 300;

    /**
     * Starts at 0, so a freshly inflated layout measures to zero height until it is expanded.
     */
    private float fraction = 0f;
    private ValueAnimator animator;

    public ExpansionLayout(Context context) {
        super(context);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand(boolean animated) {
        setExpanded(true, animated);
    }

    public void collapse(boolean animated) {
        setExpanded(false, animated);
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, false);
    }

    private void setExpanded(boolean expand, boolean animated) {
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would otherwise set the old target over this call's.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        final float target = expand ? 1f : 0f;
        if (!animated) {
            setFraction(target);
            return;
        }
        // Starts from the current fraction, so reversing halfway continues from where it is, e.g.
        // 0.4 down to 0, rather than jumping.
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> setFraction((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends on the exact target even if the last animated value fell short of it.
                setFraction(target);
            }
        });
        animator.start();
    }

    private void setFraction(float value) {
        fraction = value;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured at full size and only this view's own height is scaled, e.g. 200
        // px of content at fraction 0.5 gives 100 px.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
