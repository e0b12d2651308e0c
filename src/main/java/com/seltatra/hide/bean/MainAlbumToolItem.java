/*
 * Fixed header cell for the gallery's grid, keyed by the name second_tool instead of a real
 * package; it cannot be moved.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * Header tool "Main album": the gallery's grid.
 */
public class MainAlbumToolItem extends LauncherItem {

    public MainAlbumToolItem(Context context) {
        super(context, R.string.second_tool, R.drawable.ic_tool_second, "second_tool");
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
