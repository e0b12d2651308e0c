/*
 * Shows a screenshot-blocked splash screen with a simulated progress bar while a splash ad loads,
 * then hands off to MainActivity. onCreate only preloads the ad. onResume checks the vault and
 * calls loadSplashAd only when the vault can be passed silently; loadSplashAd resets adFinished,
 * starts the progress thread and requests the ad with mAdListener. Every outcome callback sets
 * adFinished, which stops the progress thread. Failure, cancel or a null ad start MainActivity
 * (unless the launching intent opted out) and finish the splash. ActivityTracker is told of every
 * resume and pause.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.calculator.vault.hider.R;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.ShowableAd;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.adloader.SplashAdController;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.util.TagUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = TagUtils.getTag(SplashActivity.class);
    /**
     * Written by the ad callbacks and read in a loop by the progress worker thread, so volatile
     * makes each write visible to that thread and lets the loop stop.
     */
    private volatile boolean adFinished = false;
    public static final String ORIGIN_INTENT_KEY = "key_origin_intent";
    /**
     * Boolean extra read in onCreate; when true, the splash finishes without opening MainActivity.
     */
    public static final String NO_MAIN_ACTIVITY_KEY = "KEY_DONOT_START_MAIN_ACTIVITY";
    /**
     * Only onCreate clears this, from NO_MAIN_ACTIVITY_KEY; startMainActivityAfterAd reads it on
     * every exit path.
     */
    private boolean startMainAfterAd = true;
    /**
     * Passed to SplashAdController.loadAd in loadSplashAd; every terminal callback sets adFinished
     * so the progress thread stops.
     */
    AdLoadListener mAdListener = new AdLoadListener<ShowableAd>() {
        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {
            // onAdLoaded already called finish() after showing the ad, so closing the ad only
            // needs to start MainActivity.
            adFinished = true;
            AppLog.log(TAG, "onAdClosed splash ad closed");
            startMainActivityAfterAd();
        }

        // A loaded ad is shown over this activity, and then the splash finishes. MainActivity is
        // started later from onAdClosed, not here; without an ad it is started at once.
        @Override
        public void onAdLoaded(ShowableAd ad) {
            adFinished = true;
            if (ad != null) {
                AppLog.log(TAG, "onAdLoaded show ad SplashAD:" + ad);
                ad.show(SplashActivity.this);
                finish();
            } else {
                finishAfterAd();
            }
        }

        @Override
        public void onAdLoadFailed(Object reason) {
            // A failed load is handled like having no ad: go on to MainActivity at once.
            adFinished = true;
            AppLog.log(TAG, "onAdLoadFailed onAdLoadFailed: " + reason);
            finishAfterAd();
        }

        @Override
        public void onAdLoadCanceled() {
            adFinished = true;
            AppLog.log(TAG, "onAdLoadCanceled");
            finishAfterAd();
        }

        @Override
        public void onAdOpened() {
            AppLog.log(TAG, "onAdOpened");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the splash content in the recent-apps preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_splash_with_progress);
        AppLog.log(TAG, "in splash activity onCreate");
        // The default is false, so MainActivity is started unless the caller explicitly sets the
        // extra.
        if (getIntent().getBooleanExtra(NO_MAIN_ACTIVITY_KEY, false)) {
            startMainAfterAd = false;
        }
        // Only warms the ad up; the load that reports back to mAdListener waits until onResume
        // finds the vault passed.
        SplashAdController.getInstance().preLoad(this);
    }

    private void loadSplashAd() {
        // Resets any true value left by an earlier load; otherwise the new progress thread would
        // exit before its first step.
        adFinished = false;
        startProgressAnimation();
        SplashAdController.getInstance().loadAd(this, mAdListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the vault is not yet passed, unlocking is requested and passVaultSilently stays
        // false, so no ad loads on this resume. Each resume that does pass silently calls
        // loadSplashAd again, which starts another progress thread.
        boolean passed = VaultProvider.getInstance().isPassed(this);
        boolean passVaultSilently = false;
        if (!passed) {
            VaultProvider.getInstance().requestUnlock(this, false);
        } else {
            passVaultSilently = VaultProvider.getInstance().passVaultSilently(this);
        }
        Log.d(TAG, "onResume passVaultSilently:" + passVaultSilently);
        if (passVaultSilently) {
            loadSplashAd();
        }
        ActivityTracker.getInstance(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance(this).onActivityPaused(this);
    }

    /**
     * Only starts MainActivity; finishing the splash is left to the callers.
     */
    private void startMainActivityAfterAd() {
        Log.d(TAG, "afterAd: startMainActivityAfterAd:" + startMainAfterAd + " this:" + this);
        if (startMainAfterAd) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            Logger.d(TAG, "afterAd intent:" + intent);

            startActivity(intent);
        }
    }

    private void finishAfterAd() {
        startMainActivityAfterAd();
        finish();
    }

    private void launchMainWithAds(boolean needShowSystemAds) {
        Intent homeIntent = new Intent(SplashActivity.this, MainActivity.class);
        Logger.d(TAG, "adLaunch intent:" + homeIntent);
        homeIntent.putExtra(MainActivity.SHOW_ADS_FLAG, needShowSystemAds);
        startActivity(homeIntent);
        finish();
    }

    private void startProgressAnimation() {
        ProgressBar progressBar = findViewById(R.id.splash_progress);
        TextView progressText = findViewById(R.id.splash_progress_percent);
        TextView statusText = findViewById(R.id.splash_progress_status);
        List<String> statusTextList = new ArrayList<>();
        statusTextList.add(getString(R.string.splash_progress_text_1));
        statusTextList.add(getString(R.string.splash_progress_text_2));
        statusTextList.add(getString(R.string.splash_progress_text_3));
        statusTextList.add(getString(R.string.splash_progress_text_4));
        statusTextList.add(getString(R.string.splash_progress_text_5));
        statusTextList.add(getString(R.string.splash_progress_text_6));
        statusTextList.add(getString(R.string.splash_progress_text_7));

        // Each of the seven status texts covers 100/7 ≈ 14.29 percent; increment adds one percent
        // per tick.
        final float step = 100f / statusTextList.size();
        final float increment = 100f / 100;

        progressBar.setProgress(0);
        // Ticks every 50 ms, so without an ad result the bar reaches 100 after about 100 ticks,
        // roughly five seconds, and the loop stops there.
        new Thread() {
            @Override
            public void run() {
                while (!adFinished) {
                    int progress = progressBar.getProgress();
                    Logger.dConcat(TAG, "startUpdateSplashProgress process:", progress);
                    if (progress >= 100) {
                        break;
                    }
                    final float currentProgress = progress + increment;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress((int) currentProgress);
                            progressText.setText((int) currentProgress + "%");
                            // Picks the status text for the current percent; for example, 30 /
                            // 14.29 = 2.1 gives index 2, the third text.
                            float floatIndex = currentProgress / step;
                            int currentStatusIndex = (int) floatIndex;

                            Logger.dConcat(TAG, "startUpdateSplashProgress percent:", currentProgress, " floatIndex:", floatIndex, " currentStatusIndex\uff1a", currentStatusIndex);
                            // At 100 percent the index is 100 / 14.29 = 7, one past the end, so it
                            // is clamped to the last text, index 6.
                            if (currentStatusIndex >= statusTextList.size()) {
                                currentStatusIndex = statusTextList.size() - 1;
                            }
                            statusText.setText(statusTextList.get(currentStatusIndex));
                        }
                    });
                    try {
                        // An interrupt is only printed; the loop keeps going until adFinished is
                        // set or the bar reaches 100.
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

}
