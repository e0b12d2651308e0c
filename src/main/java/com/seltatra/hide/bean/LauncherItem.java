/*
 * Common fields of every main-screen cell: package name, label and icon. Subclasses either fill
 * them from resources through the Context constructor or set them directly after calling the empty
 * one. isMovable is true unless a subclass overrides it, as the fixed cells do.
 */
package com.seltatra.hide.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A cell of the main screen: a hidden app, the "+" cell or a tool.
 */
public abstract class LauncherItem {

    public String packageName;
    public String name;
    public Drawable icon;

    protected LauncherItem() {
    }

    protected LauncherItem(Context context, int nameRes, int iconRes, String packageName) {
        this.name = context.getString(nameRes);
        this.icon = ContextCompat.getDrawable(context, iconRes);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public boolean isMovable() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + packageName + ", " + name + "}";
    }
}
