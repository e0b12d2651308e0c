/*
 * Opens this app's store page through an https link. If no activity handles that link, it tries a
 * market link instead, and any other exception is swallowed.
 */
package com.seltatra.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreOpener {

    public static void openStore(Context context) {
        try {
            String packageName = context.getPackageName();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anf) {
                // Reached only when nothing resolves the https link. If this start also fails, the
                // outer catch hides the failure.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
