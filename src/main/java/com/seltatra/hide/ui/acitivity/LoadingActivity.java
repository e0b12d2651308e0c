/*
 * Shows an "Opening…" splash while a guest app is started through the activity-manager proxy, and
 * reports how that launch ended. The static launch() resolves the guest's launch intent, keeps the
 * callback in a static field and starts this activity with the package name, intent and user id as
 * extras. onCreate looks up the guest's icon and name and calls launchApp. launchApp registers an
 * open listener, starts the guest activity on an IO thread and watches for home and recents
 * system-dialog broadcasts. The screen finishes when the app is reported opened, when the start
 * fails, or on Back. onDestroy sorts the outcome into failed, canceled or success and reports it
 * to AdIntentionTracker.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.core.AppLaunchMonitor;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.hide.stats.AdIntentionTracker;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.launcher.listener.LaunchCallback;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hide.util.PrefsHelper;
import com.seltatra.hide.ui.floating.LjFloatButtonService;
import com.seltatra.hider.vault.VaultProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class LoadingActivity extends AppCompatActivity {

    private static final String LOG_TAG = TagUtils.getTag(LoadingActivity.class);
    /**
     * Static, so it is shared by all instances; each call to launch() replaces the callback of any
     * earlier launch.
     */
    private static LaunchCallback launchCallback;

    /**
     * Extra keys written by launch() and read back in onCreate.
     */
    private static final String keyPackage = "MODEL_ARGUMENT";
    private static final String keyIntent = "KEY_INTENT";
    private static final String keyUser = "KEY_USER";
    private static final String targetApp = "TARGET_APP";
    long launchStartTime;
    long stopTime;

    /**
     * If the repository has no launch intent for the package, nothing is started and the callback
     * is neither stored nor called.
     */
    public static void launch(Context context, AppInfoImportedGuest guestInfo, int userId, LaunchCallback callback) {
        Intent intent = GuestAppRepository.getInstance().getLaunchIntent(guestInfo.getPackageName(), userId);
        if (intent != null) {
            Logger.logFormat(LOG_TAG, "LoadingActivity.launch() prepare to launch app with intent: %s", intent);
            launchCallback = callback;
            Intent runIntent = new Intent(context, LoadingActivity.class);
            runIntent.putExtra(keyPackage, guestInfo.getPackageName());
            // Android requires NEW_TASK when startActivity is called from a Context that is not an
            // Activity.
            runIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            runIntent.putExtra(keyIntent, intent);
            runIntent.putExtra(keyUser, userId);
            Logger.logFormat(LOG_TAG, "LoadingActivity.launch() start fake activity: %s", runIntent);
            context.startActivity(runIntent);
        }
    }

    private ProgressBar progressBar;
    private AppInfoImportedGuest guestInfo;
    String packageName;

    /**
     * Set by CloseSystemDialogsReceiver and read only in onDestroy to tell a canceled launch from
     * a successful one.
     */
    private boolean homeKeyPressed = false;
    private boolean recentAppsPressed = false;
    /**
     * Starts true and is cleared by an unknown package, a negative or thrown start result, or
     * Back; onDestroy reads it.
     */
    private boolean launchOk = true;
    CloseSystemDialogsReceiver closeDialogReceiver;


    /**
     * Inner, non-static receiver, so it writes the enclosing activity's flags directly. Only the
     * "homekey" and "recentapps" reasons are recorded; a missing reason or any other value is
     * ignored.
     */
    class CloseSystemDialogsReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        homeKeyPressed = true;
                    } else if (reason.equals(recentAppsValue)) {
                        recentAppsPressed = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_loading);

        progressBar = (ProgressBar) findViewById(R.id.loading_anim);
        // Defaults to -1 when the extra is absent, and is passed unchanged to startGuestActivity.
        final int userId = getIntent().getIntExtra(keyUser, -1);
        packageName = getIntent().getStringExtra(keyPackage);
        // The lookup always uses user 0, whatever userId the extra carries; a null result leaves
        // guestInfo null.
        GuestAppInfo info = GuestAppRepository.getInstance().getGuestAppInfo(packageName, 0);
        if (info != null) guestInfo = new AppInfoImportedGuest(ClientContext.get().getHostContext(), info);
        // An unknown package closes the screen immediately, before any launch or receiver
        // registration, and is recorded as failed.
        if (guestInfo == null) {
            launchOk = false;
            finish();
            return;
        }

        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        if (guestInfo.icon != null) appIcon.setImageDrawable(guestInfo.icon);
        ((TextView) findViewById(R.id.app_name)).setText(String.format(Locale.ENGLISH, "Opening %s...", guestInfo.name));

        // With no intent extra, onCreate returns before launchApp, so there is no start call, no
        // monitor registration and no receiver.
        final Intent intent = getIntent().getParcelableExtra(keyIntent);

        if (intent == null) return;
        launchApp(intent, userId);
    }

    /**
     * Registering the listener before the start call means an open reported while
     * startGuestActivity is still running still reaches it.
     */
    private void launchApp(final Intent intent, final int userId) {
        launchStartTime = System.currentTimeMillis();
        AppLaunchMonitor.getInstance().registerLaunch(intent, appOpenedListener);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Runs on an RxJava IO thread and emits exactly one result before completing.
                int result = ActivityManagerProxy.getInstance().startGuestActivity(intent, userId);
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer res) {
                        Logger.log(LOG_TAG, "launchApp result:", res);
                        // A negative result, for example -1 from onError, marks the launch failed,
                        // closes the screen and passes the code to the stored callback. Zero or
                        // positive starts the floating button service unless the FLOAT_ENABLE
                        // preference is false; it defaults to true when unset.
                        if (res < 0) {
                            launchOk = false;
                            finish();
                            if (launchCallback != null) {
                                launchCallback.onLaunchFailed(res);
                            }
                        } else if (PrefsHelper.getBoolean(LoadingActivity.this, SettingActivity.floatEnable, true)) {
                            // the floating "back to vault" button over the launched app
                            startService(LjFloatButtonService.newIntent());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // a start that throws fails like a negative result
                        onNext(-1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Registered after subscribe returns, which is immediate because the start call runs on
        // the IO thread.
        closeDialogReceiver = new CloseSystemDialogsReceiver();
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }


    /**
     * A field, so it exists before launchApp registers it. Any opened report closes the screen;
     * the package and user arguments are only logged.
     */
    private final AppLaunchMonitor.OnAppOpenedListener appOpenedListener = new AppLaunchMonitor.OnAppOpenedListener() {
        @Override
        public void onAppOpened(String packageName, int userId) {
            Logger.log(LOG_TAG, "onAppOpened pkg:", packageName);
            AppLog.log("LJ_ onAppOpened");
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        VaultProvider.getInstance().checkAccess(this);
        // The spinner is visible only while this screen is in the foreground.
        progressBar.setVisibility(View.VISIBLE);
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressBar.setVisibility(View.INVISIBLE);
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a failed launch, not a canceled one.
        launchOk = false;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        Logger.log(LOG_TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(LOG_TAG, "onDestroy");
        // Outcome rules: launchOk false gives "failed" even if home was pressed; launchOk true
        // with home or recents gives "canceled"; otherwise "success". Only a success increments
        // the open count, and the package is added to opened apps only if the monitor confirms it
        // opened.
        String status = "canceled";
        // Leaving through the home or recents key counts as canceled
        if (!launchOk || homeKeyPressed || recentAppsPressed) {
            if (!launchOk) status = "failed";
        } else {
            status = "success";
            PrefsHelper.increaseOpenCount();
            if (AppLaunchMonitor.getInstance().isAppOpened(packageName)) {
                PrefsHelper.addOpenedApp(packageName);
            }
        }

        AdIntentionTracker.getInstance().trackLaunch(this, packageName, status);
        // The receiver exists only when launchApp ran, so the unknown-package and missing-intent
        // paths skip unregistering.
        if (closeDialogReceiver != null) {
            this.unregisterReceiver(closeDialogReceiver);
        }

    }
}
