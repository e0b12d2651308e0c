/*
 * Colours the positive, negative and neutral buttons of an AlertDialog with the app's accent
 * colour, and should be called after the dialog is shown, since its buttons exist only then.
 */
package com.seltatra.hide.util;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.app.calculator.vault.hider.R;

/**
 * Gives a shown dialog the app's button colours.
 */
public class DialogHelper {

    public static void applyStyle(Activity activity, AlertDialog dialog) {
        int color = ContextCompat.getColor(activity, R.color.main_accent);
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            // A button the dialog has no entry for comes back null and is skipped.
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
