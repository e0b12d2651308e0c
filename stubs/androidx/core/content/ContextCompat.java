package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (the part TapTargetView calls): androidx.core's
 * resources clash with the support library's, so the library itself is left out.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
