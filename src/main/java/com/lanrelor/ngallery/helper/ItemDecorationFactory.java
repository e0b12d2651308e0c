package com.lanrelor.ngallery.helper;

import android.content.res.Resources;

import com.lanrelor.ngallery.ui.widget.decoration.SpacingItemDecoration;

/**
 * The gallery grids' spacing: 2dp gaps painted in the given colour.
 */
public class ItemDecorationFactory {
    public static SpacingItemDecoration create(int color) {
        int spacing = Math.round(2 * Resources.getSystem().getDisplayMetrics().density);
        return new SpacingItemDecoration(spacing, color);
    }
}
