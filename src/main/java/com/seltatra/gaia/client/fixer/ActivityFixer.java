/*
 * Adjusts a newly created Activity's window and recents-screen task entry using its theme and its
 * application info. fixActivity first reads the theme's Window attributes and, if the theme asks
 * to show the wallpaper, sets the current wallpaper as the window background. Then, on API 21 and
 * later, it sets the task's label and icon. Failures in either step are caught, so the method
 * always reaches its closing log.
 */
package com.seltatra.gaia.client.fixer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.com.android.internal.RN;

public final class ActivityFixer {
    private static final String activityFixLogTag = GaiaConstants.getTagForClass(ActivityFixer.class);

    private ActivityFixer() {
    }

    public static void fixActivity(Activity activity) {
        Logger.debug(activityFixLogTag, "fixActivity start");
        Context contextBase = activity.getBaseContext();
        try {
            // The Window styleable array is obtained through RN, and the resulting TypedArray is
            // indexed with matching attribute indices from the same source.
            TypedArray typedArray = activity.obtainStyledAttributes(RN.G.styleable.Window.get());
            if (typedArray != null) {
                // The default of false means a theme without this attribute leaves the window
                // background unchanged.
                if (typedArray.getBoolean(RN.G.styleable.Window_windowShowWallpaper.get(), false)) {
                    activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
                }
                typedArray.recycle();
            }
        } catch (Throwable e) {
            Logger.error(activityFixLogTag, "fixActivity: error ", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = activity.getIntent();
            ApplicationInfo info = contextBase.getApplicationInfo();
            PackageManager packageManager = activity.getPackageManager();
            // Only the task's root activity sets the description, because the recents entry
            // describes the whole task.
            if (intent != null && activity.isTaskRoot()) {
                try {
                    // Concatenating with an empty string turns the CharSequence label into a
                    // String, and a null label into the text "null".
                    String label = "" + info.loadLabel(packageManager);
                    Drawable icon = info.loadIcon(packageManager);
                    // Only bitmap-backed icons can be passed, so any other drawable type gives a
                    // task description with a null icon.
                    Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
                    activity.setTaskDescription(new ActivityManager.TaskDescription(label, bitmap));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(activityFixLogTag, "fixActivity over");
    }
}
