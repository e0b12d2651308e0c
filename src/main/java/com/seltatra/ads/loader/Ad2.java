package com.seltatra.ads.loader;

import android.content.Context;

/**
 * An ad ready to present; show displays it using the given context.
 */
public interface Ad2 {
    void show(Context context);
}
