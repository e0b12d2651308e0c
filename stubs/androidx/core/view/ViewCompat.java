package androidx.core.view;

import android.view.View;

/**
 * Stand-in for androidx.core's ViewCompat (the part TapTargetView calls): androidx.core's
 * resources clash with the support library's, so the library itself is left out.
 */
public class ViewCompat {

    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
