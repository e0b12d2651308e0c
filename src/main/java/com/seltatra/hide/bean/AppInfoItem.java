/*
 * Fixed header cell for this app's info page. Its package name is this app's own, and it cannot be
 * moved.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * Header tool: this app's info page.
 */
public class AppInfoItem extends LauncherItem {

    public AppInfoItem(Context context) {
        super(context, R.string.app_info, R.drawable.ic_tool_app_info, context.getPackageName());
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
