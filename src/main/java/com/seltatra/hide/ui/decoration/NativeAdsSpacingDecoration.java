/*
 * Pushes every item down by a fixed pixel gap read once from a dimension resource, including the
 * first item, with no offset on the other sides.
 */
package com.seltatra.hide.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space above every ad card.
 */
public class NativeAdsSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public NativeAdsSpacingDecoration(Context context, @DimenRes int spaceRes) {
        space = context.getResources().getDimensionPixelSize(spaceRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, space, 0, 0);
    }
}
