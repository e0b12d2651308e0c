package com.seltatra.hide.bean;

import android.content.Intent;

/**
 * A cell that opens a shortcut of an app.
 */
public class ShortcutAppItem extends LauncherItem {

    public boolean checked;
    private Intent shortcut;

    public Intent getShortcut() {
        return shortcut;
    }
}
