package com.seltatra.gaia.client.ipc;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * Calls a content provider by authority; the provider's process is started by the system when
 * needed. Retries while the provider is not reachable, up to GaiaConstants.MAX_RETRIES times.
 */
public class ProviderCaller {
    private static final String TAG = GaiaConstants.getTagForClass(ProviderCaller.class);

    public static Bundle call(String authority, String method, String arg, Bundle extras) {
        Uri uri = Uri.parse("content://" + authority);
        for (int i = 0; i < GaiaConstants.MAX_RETRIES; i++) {
            ContentProviderClient client = ClientContext.get().getContext().getContentResolver()
                    .acquireUnstableContentProviderClient(uri);
            if (client != null) {
                try {
                    return client.call(method, arg, extras);
                } catch (Exception e) {
                    Logger.error(TAG, "call " + authority + " failed", e);
                } finally {
                    client.release();
                }
            }
            SystemClock.sleep(GaiaConstants.WAIT_TIMEOUT_MS);
        }
        return null;
    }
}
