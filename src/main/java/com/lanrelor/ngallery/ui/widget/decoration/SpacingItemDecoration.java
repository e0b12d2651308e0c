/*
 * Splits one spacing between neighbouring grid cells and paints the gaps. getItemOffsets gives
 * each cell, by its column, a share of the gap on its left and right, plus a full gap above every
 * row except the first. onDraw then fills those insets around each visible child with the paint
 * colour.
 */
package com.lanrelor.ngallery.ui.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of one spacing between the columns and rows of a grid (none at its edges), painted in the
 * given colour.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final Paint paint = new Paint();

    public SpacingItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint.setColor(color);
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A layout manager that is not a grid counts as a single column; columns are taken as
        // position modulo span count, so each item is assumed to occupy one span.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // A view with no adapter position, such as one being removed, gets no insets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // With spacing 12 and 3 columns the insets are left 0 / right 8, left 4 / right 4 and left
        // 8 / right 0: every cell loses 8, so the widths stay equal, and facing insets add up to
        // 12.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bounds include the insets, so the three rectangles below cover the child's left,
            // right and top gaps.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, paint);
            c.drawRect(child.getLeft(), bounds.top, child.getRight(), child.getTop(), paint);
        }
    }
}
