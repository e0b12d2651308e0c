/*
 * The calls the launcher presenter makes on the main screen. They show and hide the loading state
 * and the bottom action, mark a task's start and end, and deliver the loaded cells or a load
 * error. They also add, update and remove cells, report an install result and find cells by
 * package.
 */
package com.seltatra.hide.contract.launcher;

import android.view.View;

import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.bean.LauncherItem;

import java.util.List;

/**
 * The main screen as the launcher presenter sees it.
 */
public interface LauncherView {
    void showBottomAction(View target);

    void hideBottomAction(View target);

    void onTaskStart();

    void onTaskEnd();

    void showLoading();

    void hideLoading();

    void onAppsLoaded(List<LauncherItem> items);

    void onLoadError(Throwable throwable);

    void addAppToLauncher(LauncherItem app);

    void removeApp(LauncherItem app);

    void onInstallFinished(InstallResult installResult, LauncherItem data);

    void updateApp(LauncherItem app);

    List<LauncherItem> findApps(String pkgName, int excludeFlags);

    void silentInstallGms();
}
