/*
 * Fixed header cell that turns protection on or off, keyed by the name protect_switch instead of a
 * real package; it cannot be moved.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * Header tool: protection on/off.
 */
public class ProtectSwitchItem extends LauncherItem {

    public ProtectSwitchItem(Context context) {
        super(context, R.string.protect_switch, R.drawable.ic_tool_protect, "protect_switch");
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
