/*
 * Carries out the launcher operations against the container's app repository, always for user 0,
 * and reports results to the view. The repository calls in loadApps, importApp and deleteApp run
 * on an io thread through fromCallable, and their results are delivered back on the main thread.
 * Calls made before each task starts, such as showLoading or adding the placeholder cell, happen
 * on the caller's thread. The cell order is persisted as a comma-joined package list in
 * preferences: saveApps writes it and arrangeApps reads it back. launchApp and createShortcut act
 * at once on the activity.
 */
package com.seltatra.hide.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.hide.bean.AddAppItem;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.GuestAppItem;
import com.seltatra.hide.bean.ImportedAppItem;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.SelectedAppInfo;
import com.seltatra.hide.contract.launcher.LauncherView;
import com.seltatra.hide.launcher.listener.LaunchCallback;
import com.seltatra.hide.ui.acitivity.LoadingActivity;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Joins the main screen to the container: lists its apps, installs, launches, pins shortcuts and
 * deletes them, and keeps the order of the cells.
 */
public class LauncherPresenterImpl implements LauncherPresenter {

    /**
     * Preferences key of the package order string, written by saveApps and read by arrangeApps.
     */
    private static final String KEY_ORDER = "launcher_order";
    /**
     * Extra names under which the package and the container user id travel to the shortcut proxy
     * activity.
     */
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_USER = "user_id";

    private final Activity activity;
    private final LauncherView view;

    public LauncherPresenterImpl(Activity activity, LauncherView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loadApps() {
        view.showLoading();
        // The repository is queried off the main thread. An exception thrown in the callable goes
        // to onLoadError instead of onAppsLoaded.
        Observable.fromCallable(new Callable<List<LauncherItem>>() {
            @Override
            public List<LauncherItem> call() {
                List<LauncherItem> items = new ArrayList<>();
                // Each installed app of user 0 becomes one AppInfoImportedGuest cell in the
                // repository's order. The saved order is applied only by arrangeApps.
                for (GuestAppInfo info : GuestAppRepository.getInstance().getInstalledApps(0)) {
                    items.add(new AppInfoImportedGuest(activity, info));
                }
                return items;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LauncherItem>>() {
                    @Override
                    public void accept(List<LauncherItem> items) {
                        view.onAppsLoaded(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        view.onLoadError(throwable);
                    }
                });
    }

    /** Keeps the order of the apps' packages. */
    @Override
    public void saveApps(List<LauncherItem> items) {
        // Cells of any other type are skipped. Each package gets a trailing comma, e.g. cells for
        // a.b and c.d give "a.b,c.d,". A package present in two cells is written twice.
        StringBuilder sb = new StringBuilder();
        for (LauncherItem item : items) {
            if (item instanceof GuestAppItem || item instanceof ImportedAppItem) {
                sb.append(item.getPackageName()).append(',');
            }
        }
        PrefsHelper.prefs().edit().putString(KEY_ORDER, sb.toString()).apply();
    }

    /** The saved order first, apps not in it after them as they came, the "+" cell last. */
    @Override
    public ArrayList<LauncherItem> arrangeApps(ArrayList<LauncherItem> items) {
        // String.split drops trailing empty pieces, so "a.b,c.d," gives [a.b, c.d]. When nothing
        // is saved, no package matches, and the second loop appends every item in its incoming
        // order.
        final List<String> order = Arrays.asList(PrefsHelper.prefs().getString(KEY_ORDER, "").split(","));
        ArrayList<LauncherItem> arranged = new ArrayList<>();
        for (String pkg : order) {
            for (LauncherItem item : items) {
                // For each saved package, the first matching item not yet placed is taken. Two
                // cells sharing a package therefore need two entries in the order to both be
                // placed here. contains compares with the items' equals.
                if (!TextUtils.isEmpty(pkg) && pkg.equals(item.getPackageName()) && !arranged.contains(item)) {
                    arranged.add(item);
                    break;
                }
            }
        }
        // Second pass: items not yet placed keep their incoming order, and AddAppItem cells are
        // held back to go after everything. E.g. saved "b,a," with items [a, +, c, b]: the first
        // pass gives [b, a], then c is appended and + goes last, giving [b, a, c, +].
        ArrayList<LauncherItem> addItems = new ArrayList<>();
        for (LauncherItem item : items) {
            if (item instanceof AddAppItem) {
                addItems.add(item);
            } else if (!arranged.contains(item)) {
                arranged.add(item);
            }
        }
        arranged.addAll(addItems);
        return arranged;
    }

    /** Installs the selected app's APK into the container; its cell shows while it installs. */
    @Override
    public void importApp(final SelectedAppInfo app) {
        // The placeholder cell is shown at once. LauncherAdapter draws ImportedAppItem cells at
        // half opacity.
        final ImportedAppItem importing = new ImportedAppItem(app);
        view.addAppToLauncher(importing);
        view.onTaskStart();
        Observable.fromCallable(new Callable<InstallResult>() {
            @Override
            public InstallResult call() {
                // Runs on the io thread and installs the APK at app.apkPath for user 0.
                InstallResult result = GuestAppRepository.getInstance().installPackage(app.apkPath, 0);
                // When the result carries no package name, the selected app's name is filled in so
                // the lookup below has a package to query.
                if (result.packageName == null) {
                    result.packageName = app.packageName;
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InstallResult>() {
                    @Override
                    public void accept(InstallResult result) {
                        // Runs for every delivered result, success or not, so the task indicator
                        // ends either way.
                        view.onTaskEnd();
                        // On success the installed app is read back and added as a real cell; if
                        // the lookup returns null, no cell is added. The placeholder is handed to
                        // onInstallFinished in every case.
                        if (result.error == null) {
                            GuestAppInfo info = GuestAppRepository.getInstance().getGuestAppInfo(result.packageName, 0);
                            if (info != null) {
                                view.addAppToLauncher(new AppInfoImportedGuest(activity, info));
                            }
                        }
                        view.onInstallFinished(result, importing);
                    }
                });
    }

    @Override
    public void launchApp(LauncherItem item, LaunchCallback callback) {
        // Only AppInfoImportedGuest cells are launched. For any other item type nothing happens
        // and the callback is not called.
        if (item instanceof AppInfoImportedGuest) {
            LoadingActivity.launch(activity, (AppInfoImportedGuest) item, 0, callback);
        }
    }

    /** Asks the phone's launcher to pin a shortcut that opens the app through the container. */
    @Override
    public void createShortcut(LauncherItem item) {
        // The intent targets a proxy activity in this app's own package, not the guest app, and
        // names the guest package and user 0 in extras.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(activity.getPackageName(), GaiaConstants.SHORTCUT_PROXY_NAME));
        intent.putExtra(EXTRA_PACKAGE, item.getPackageName());
        intent.putExtra(EXTRA_USER, 0);
        // The package name doubles as the shortcut id, so pinning the same app again reuses that
        // id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, item.getPackageName())
                .setShortLabel(item.getName())
                .setIcon(IconCompat.createWithBitmap(BitmapUtils.toBitmap(item.icon)))
                .setIntent(intent)
                .build();
        // No callback intent is given, so the outcome of the pin request is not reported back.
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }

    /** Uninstalls the app from the container, then removes its cell. */
    @Override
    public void deleteApp(final LauncherItem item) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The uninstall runs on the io thread, for user 0.
                return GuestAppRepository.getInstance().uninstallPackageAsUser(item.getPackageName(), 0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean deleted) {
                        // The cell is removed only when the uninstall returns true; otherwise the
                        // grid is left unchanged.
                        if (deleted) {
                            view.removeApp(item);
                        }
                    }
                });
    }
}
