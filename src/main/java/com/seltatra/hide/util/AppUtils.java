package com.seltatra.hide.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

/**
 * Small helpers of the main screen: cell scaling, hiding/unhiding the phone copy of an imported
 * app, delayed dialog buttons, the action bar height.
 */
public class AppUtils {

    public static void scaleView(View view, float from, float to) {
        view.setScaleX(from);
        view.setScaleY(from);
        view.animate().scaleX(to).scaleY(to).setDuration(200).start();
    }

    /** Hides the phone copy: asks the system to uninstall it, the copy in the vault stays. */
    public static void hideGuestApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    /**
     * Shows the phone copy again: its app-info page when it is on the phone, else its store page
     * to reinstall it.
     */
    public static void unhideGuestApp(Activity activity, String packageName) {
        if (isInstalledOnPhone(activity, packageName)) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName)));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            activity.startActivity(intent);
        }
    }

    public static boolean isInstalledOnPhone(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps a button of the dialog disabled for the first delayMs after it is shown. */
    public static void enableButtonAfter(final AlertDialog dialog, final int which, int delayMs) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                final Button button = dialog.getButton(which);
                if (button == null) {
                    return;
                }
                button.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                    }
                }, delayMs);
            }
        });
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
