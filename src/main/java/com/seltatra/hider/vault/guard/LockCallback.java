package com.seltatra.hider.vault.guard;

import android.content.Context;

/**
 * Told when the vault relocks, is checked, or is certified by the PIN.
 */
public interface LockCallback {
    void onRelock(Context context);

    void onCheck(Context context);

    void onCertify(Context context);
}
