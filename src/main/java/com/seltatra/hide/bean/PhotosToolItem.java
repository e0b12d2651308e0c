package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * Header tool "Photos & videos": the gallery's grid too.
 */
public class PhotosToolItem extends LauncherItem {

    public PhotosToolItem(Context context) {
        super(context, R.string.third_tool, R.drawable.ic_tool_third, "third_tool");
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
