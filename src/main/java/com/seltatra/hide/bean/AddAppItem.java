/*
 * The add cell carries an empty package name and, like the other fixed cells, cannot be moved.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.app.calculator.vault.hider.R;

/**
 * The "+" cell that opens the import screen.
 */
public class AddAppItem extends LauncherItem {

    public AddAppItem(Context context) {
        super(context, R.string.add_app, R.drawable.ic_add_app, "");
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
