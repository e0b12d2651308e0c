package com.seltatra.hider.vault.guard;

import android.content.Context;

import com.seltatra.util.TagUtils;
import com.seltatra.hide.utils.AppLog;

/**
 * The app's LockCallback: the guard itself clears and sets the certification, the app only logs.
 */
public class LockLog implements LockCallback {
    private static final String TAG = TagUtils.getTag(LockLog.class);

    @Override
    public void onRelock(Context context) {
        AppLog.log(TAG, "vault relocked");
    }

    @Override
    public void onCheck(Context context) {
        AppLog.log(TAG, "vault checked");
    }

    @Override
    public void onCertify(Context context) {
        AppLog.log(TAG, "vault certified");
    }
}
