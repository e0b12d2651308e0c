/*
 * Fixed header cell for the gallery's album list, keyed by the name first_tool instead of a real
 * package; it cannot be moved.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * Header tool "Gallery": the gallery's album list.
 */
public class GalleryToolItem extends LauncherItem {

    public GalleryToolItem(Context context) {
        super(context, R.string.first_tool, R.drawable.ic_tool_first, "first_tool");
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
