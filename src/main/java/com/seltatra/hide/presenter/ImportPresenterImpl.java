/*
 * Loads the phone's launchable apps for the import screen. loadApps shows the loading state, runs
 * listApps on an IO thread and hands the sorted list to the view on the main thread. listApps
 * queries launcher activities, keeps one entry per package other than this app, and sorts the
 * entries by label.
 */
package com.seltatra.hide.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.seltatra.hide.bean.SelectedAppInfo;
import com.seltatra.hide.contract.ImportContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the phone's launchable apps (not this one) off the main thread, sorted by name.
 */
public class ImportPresenterImpl implements ImportPresenter {

    private final Context context;
    private final ImportContract.ImportView view;

    public ImportPresenterImpl(Context context, ImportContract.ImportView view) {
        // Only the application context is kept, which is all listApps needs to reach the package
        // manager.
        this.context = context.getApplicationContext();
        this.view = view;
    }

    @Override
    public void loadApps() {
        // The loading state is shown on the caller's thread before the work starts.
        view.showLoading();
        Observable.fromCallable(new Callable<List<SelectedAppInfo>>() {
            @Override
            public List<SelectedAppInfo> call() {
                return listApps();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SelectedAppInfo>>() {
                    @Override
                    public void accept(List<SelectedAppInfo> apps) {
                        view.showApps(apps);
                    }
                });
    }

    private List<SelectedAppInfo> listApps() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, SelectedAppInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            String pkg = ri.activityInfo.packageName;
            // A package with several launcher activities is kept once, from its first activity;
            // the LinkedHashMap keeps the query order until the sort.
            if (pkg.equals(context.getPackageName()) || apps.containsKey(pkg)) {
                continue;
            }
            SelectedAppInfo app = new SelectedAppInfo();
            app.packageName = pkg;
            app.name = String.valueOf(ri.activityInfo.applicationInfo.loadLabel(pm));
            app.icon = ri.activityInfo.applicationInfo.loadIcon(pm);
            app.apkPath = ri.activityInfo.applicationInfo.sourceDir;
            apps.put(pkg, app);
        }
        List<SelectedAppInfo> list = new ArrayList<>(apps.values());
        Collections.sort(list, new Comparator<SelectedAppInfo>() {
            @Override
            public int compare(SelectedAppInfo a, SelectedAppInfo b) {
                // Case is ignored, so "apple", "Banana" and "cherry" sort in that order rather
                // than with Banana first.
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return list;
    }
}
