package com.seltatra.hide.bean;

/**
 * The cell of an app while it is being installed into the container.
 */
public class ImportedAppItem extends LauncherItem {

    public ImportedAppItem(SelectedAppInfo app) {
        this.packageName = app.packageName;
        this.name = app.name;
        this.icon = app.icon;
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
