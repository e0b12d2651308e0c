package com.briratia.common;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether a view is on screen: shown and with some part of it inside the window.
 */
public final class CreativeJoiner {

    public static boolean isVisible(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
