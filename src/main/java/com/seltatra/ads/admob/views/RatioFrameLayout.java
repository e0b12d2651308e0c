/*
 * Reads a width-to-height ratio from the layout_ratio styleable attribute, or from setRatio.
 * During measurement it replaces the non-EXACTLY dimension with an EXACTLY spec derived from the
 * other one. If both or neither dimension is EXACTLY, or the ratio is within TOLERANCE of zero,
 * the specs go to FrameLayout unchanged.
 */
package com.seltatra.ads.admob.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.seltatra.ads.admob.R;

/**
 * Frame layout that force the view to keep a certain ratio if only one of width or height is
 * measured as {@link View.MeasureSpec#EXACTLY}.
 */
public class RatioFrameLayout extends FrameLayout {

    /**
     * Threshold used by isNearlyEqual; a ratio closer than this to zero counts as unset.
     */
    private static final float TOLERANCE = 0.001f;
    /**
     * Width divided by height. 0 (the attribute default) disables ratio sizing.
     */
    private float ratio = 0.f;


    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = a.getFloat(R.styleable.RatioFrameLayout_layout_ratio, 0.f);
        a.recycle();
    }

    /**
     * setRatio does not request a layout, so the new value is only used at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is removed so the ratio applies to the content area, and it is added back to the
        // derived size.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Example: an EXACTLY width of 420 with 10 px left and right padding gives a content width
        // of 400. With ratio 2, (int)(400 / 2 + 0.5) = 200, and adding 10 + 10 vertical padding
        // gives an EXACTLY height of 220. The +0.5 rounds to the nearest pixel.
        if (widthMode == MeasureSpec.EXACTLY
                && heightMode != MeasureSpec.EXACTLY
                && !isNearlyEqual(ratio, 0.f)) {
            // Get the desired height
            int desiredHeight = (int) (width / ratio + 0.5f)
                    + getPaddingTop()
                    + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY
                && heightMode == MeasureSpec.EXACTLY
                && !isNearlyEqual(ratio, 0.f)) {
            // Get the desired width
            int desiredWidth = (int) (height * ratio + 0.5f)
                    + getPaddingLeft()
                    + getPaddingRight();
            // Example: a content height of 300 with ratio 1.5 gives 450, plus the horizontal
            // padding.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        }
        // Children are measured against the rewritten specs, so they see the derived size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Compares by absolute difference, e.g. 0.0005 and 0 count as equal.
     */
    public static boolean isNearlyEqual(float f1, float f2) {
        return Math.abs(f1 - f2) < TOLERANCE;
    }

}
