/*
 * Keeps the single vault PIN under one key in a private SharedPreferences file. Each call to get
 * builds a fresh wrapper over that same file.
 */
package com.seltatra.hider.vault.guard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The vault PIN, kept in SharedPreferences.
 */
public class PinStore {
    private static final String PREFS_NAME = "vault_pin";
    private static final String KEY_PIN = "pin";
    private final SharedPreferences prefs;

    private PinStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PinStore get(Context context) {
        return new PinStore(context);
    }

    public boolean isSetup() {
        return prefs.contains(KEY_PIN);
    }

    public boolean verify(String pin) {
        // Returns false for a null candidate, and also when no PIN is stored, because the stored
        // default is then null.
        return pin != null && pin.equals(prefs.getString(KEY_PIN, null));
    }

    public void setPin(String pin) {
        // apply writes to disk in the background, but later reads through these preferences
        // already see the new value.
        prefs.edit().putString(KEY_PIN, pin).apply();
    }
}
