/*
 * Builds and shows a rate-us alert with a later button, an optional never button and a yes button.
 * Yes dismisses the dialog and opens the store page through PlayStoreOpener. Never stores a
 * preference flag that isNeverShowAgain reads back. show does not check that flag itself, so
 * callers must test isNeverShowAgain first for the choice to have effect.
 */
package com.seltatra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.util.PrefsHelper;

public class RateUsDialog {

    private static final String NEVER_SHOW_KEY = "PREFERENCE_KEY_NEVER_SHOW_RATEUS";

    /**
     * headText is formatted into the title string resource. neverShow only controls whether the
     * never button is added.
     */
    public static void show(final Activity activity, String headText, boolean neverShow) {
        View messageView = activity.getLayoutInflater().inflate(R.layout.layout_rate_us_dialog_mesg_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An icon id of 0 means the dialog shows no icon.
        builder.setIcon(0);
        builder.setTitle(activity.getString(R.string.rate_us_dialog_head_text, headText));
        builder.setView(messageView);
        builder.setNegativeButton(R.string.rate_us_dialog_later, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (neverShow) {
            builder.setNeutralButton(R.string.rate_us_dialog_never, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Stores true under NEVER_SHOW_KEY; nothing in this class clears it again.
                    setNeverShowAgain(activity, true);
                }
            });
        }
        builder.setPositiveButton(R.string.rate_us_dialog_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayStoreOpener.openStore(activity);
            }
        });

        // The builder is tied to activity, so the dialog appears over that activity's window.
        builder.create().show();
    }

    public static boolean isNeverShowAgain(Context context) {
        // Returns false until the never button has been pressed once.
        return PrefsHelper.getBoolean(context, NEVER_SHOW_KEY, false);
    }

    private static void setNeverShowAgain(Context context, boolean neverShow) {
        PrefsHelper.putBoolean(context, NEVER_SHOW_KEY, neverShow);
    }

}
