/*
 * A frame layout that keeps its content area at a width-to-height ratio. When the parent fixes
 * exactly one dimension, onMeasure derives the other from the ratio and makes it exact before
 * normal measuring. The ratio comes from the layout_ratio attribute or from setRatio, and a value
 * near zero turns the adjustment off.
 */
package com.seltatra.ads.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.seltatra.ads.loader.R;

public class RatioFrameLayout extends FrameLayout {

    /**
     * The tolerance used to decide whether the ratio counts as zero.
     */
    private static final float EPSILON = 0.001f;

    /**
     * Width divided by height. Values within EPSILON of zero leave measuring to the parent's
     * specs.
     */
    private float ratio;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratio = 0;

        // Reads layout_ratio with a default of 0. The TypedArray is recycled right after the
        // single read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = a.getFloat(R.styleable.RatioFrameLayout_layout_ratio, 0);
        a.recycle();
    }

    /**
     * Does not request a layout, so the new ratio takes effect only at the next measure pass.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
    }

    /**
     * If both dimensions are exact, or neither is, the specs pass through unchanged. With height
     * exactly 200, width unbounded and ratio 1.5, the width becomes 300; adding 0.5f rounds to the
     * nearest pixel.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Padding is removed before the ratio is applied and added back after it, so the ratio
        // holds for the content. For example, width 300 with 10 padding on every side and ratio 2
        // gives height 280/2+20 = 160.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // If the ratio is unspecified, leave the measure specs that the
        // parent wants alone.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY &&
                !isApproximatelyEqual(ratio, 0)) {
            // Width is fixed and height can be anything.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int)(widthSize / ratio + 0.5f) +
                            getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY &&
                !isApproximatelyEqual(ratio, 0)) {
            // Width can be anything and height is fixed.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int)(heightSize * ratio + 0.5f) +
                            getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }

        // Pass the potentially altered MeasureSpecs to actual onMeasure().
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static boolean isApproximatelyEqual(float float1, float float2) {
        return Math.abs(float1 - float2) < EPSILON;
    }

}
