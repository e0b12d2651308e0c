/*
 * Stores the user's language code in the shared preferences and applies it to a context's
 * resources. The picker dialog saves a choice, applies it and recreates the activity so its views
 * load the new strings.
 */
package com.seltatra.hide.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.app.calculator.vault.hider.R;

import java.util.Locale;

/**
 * The language the user picked for the app (empty = the phone's).
 */
public class LanguageHelper {

    private static final String KEY_LANGUAGE = "language";
    /**
     * These are index-matched with NAMES, so the empty code at index 0 is the System entry, and
     * index 2 pairs es with Español.
     */
    static final String[] LANGUAGES = {"", "en", "es"};
    private static final String[] NAMES = {"System", "English", "Español"};

    public static void applyLocale(Context context) {
        String language = PrefsHelper.prefs().getString(KEY_LANGUAGE, "");
        // An empty or absent code falls back to the phone's default locale.
        Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void showLanguageDialog(final Activity activity) {
        String current = PrefsHelper.prefs().getString(KEY_LANGUAGE, "");
        // A stored code that is not in LANGUAGES leaves the System row checked.
        int checked = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.language_title)
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsHelper.prefs().edit().putString(KEY_LANGUAGE, LANGUAGES[which]).apply();
                        dialog.dismiss();
                        // The code is saved first so that applyLocale, which reads the preference,
                        // picks up the new code; recreate then rebuilds the screen with it.
                        applyLocale(activity);
                        activity.recreate();
                    }
                })
                .show();
    }
}
