/*
 * Counts the app's started activities through Application lifecycle callbacks and tells
 * GuardHolder.globalListener to relock when the count falls to zero. Separately, it remembers
 * which vault screen is resumed, through calls those screens make themselves. getInstance keeps
 * one tracker per Application and builds a new one, with fresh callbacks, when it is given a
 * different application context.
 */
package com.seltatra.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seltatra.hider.vault.guard.GuardHolder;

/**
 * Knows when the vault leaves the foreground: when the last started screen of the app stops (home,
 * recents, another app), the vault relocks. The vault screens report their resume and pause, so
 * the one in front is known.
 */
public class ActivityTracker {
    private static ActivityTracker instance;
    private final Application application;
    private int startedCount;
    private Activity resumedActivity;

    private ActivityTracker(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // A stop caused by rotation or another configuration change is skipped, because
                // the recreated activity starts again right after. For example, a single rotating
                // screen moves the count from 1 to 0 to 1 with no relock.
                if (startedCount == 0 && !activity.isChangingConfigurations()
                        && GuardHolder.globalListener != null) {
                    GuardHolder.globalListener.onRelock(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized ActivityTracker getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares application objects by identity, so a new tracker is built only when the
        // application itself changes.
        if (instance == null || instance.application != app) {
            instance = new ActivityTracker((Application) app);
        }
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    public void onActivityPaused(Activity activity) {
        // Only the recorded activity can clear the field, so a late pause from a screen that
        // another resumed screen has already replaced leaves the newer one in place.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }
}
