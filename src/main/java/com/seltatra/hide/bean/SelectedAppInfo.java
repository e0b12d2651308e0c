package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * An app of the phone offered for import.
 */
public class SelectedAppInfo {
    public String packageName;
    public String name;
    public Drawable icon;
    public String apkPath;
    public boolean selected;
}
