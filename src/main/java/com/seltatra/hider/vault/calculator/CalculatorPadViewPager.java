/*
 * Turns the pads declared as children in the layout into swipeable pages through an adapter that
 * reads the pager's own child views.
 */
package com.seltatra.hider.vault.calculator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The calculator's key pads as pages: its pages are the pads laid out inside it.
 */
public class CalculatorPadViewPager extends ViewPager {
    private final PagerAdapter padAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return getChildCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the child that is already attached rather than adding a view, and
            // destroyItem leaves it in place, so pads are never removed.
            return getChildAt(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public CalculatorPadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The adapter is set after inflation because the child count only covers the pads once
        // they are inflated.
        setAdapter(padAdapter);
    }
}
