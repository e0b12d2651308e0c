/*
 * Adds an inset of half the spacing on each of the four sides of every item, so neighbouring cells
 * end up one full spacing apart. E.g. 16 px gives 8 px per side; odd values round down, so 15
 * gives 7.
 */
package com.seltatra.hide.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space around every cell.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpacingDecoration(Context context, @DimenRes int spaceRes) {
        this(context.getResources().getDimensionPixelSize(spaceRes));
    }

    public ItemSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
