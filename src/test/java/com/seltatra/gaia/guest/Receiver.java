/*
 * Guest broadcast receiver that keeps the last intent it got and sets, as the broadcast's result
 * data, a reply naming the receiving context's package.
 */
package com.seltatra.gaia.guest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {
    public static Intent received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received = intent;
        setResultData("pong from " + context.getPackageName());
    }
}
