/*
 * Declares what the main screen asks of its presenter: loading, saving and ordering the
 * container's app cells, and installing, launching, pinning shortcuts for and deleting container
 * apps.
 */
package com.seltatra.hide.presenter;

import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.SelectedAppInfo;
import com.seltatra.hide.launcher.listener.LaunchCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's work on the container's apps.
 */
public interface LauncherPresenter {
    void loadApps();

    void saveApps(List<LauncherItem> items);

    ArrayList<LauncherItem> arrangeApps(ArrayList<LauncherItem> items);

    void importApp(SelectedAppInfo app);

    void launchApp(LauncherItem item, LaunchCallback callback);

    void createShortcut(LauncherItem item);

    void deleteApp(LauncherItem item);
}
