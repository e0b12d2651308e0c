/*
 * Swaps the display manager binder held in the mDm field of the DisplayManagerGlobal singleton for
 * a proxy. The constructor wraps whatever mDm holds at that moment, install writes the proxy into
 * the field, and needsRestore reports whether the field has since been replaced.
 */
package com.seltatra.gaia.client.hook.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.inject.Injectable;
import com.seltatra.gaia.naked.victims.android.hardware.display.DisplayManagerGlobalN;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayManagerHook implements Injectable {

    private DisplayInterfaceHook displayHook;

    public DisplayManagerHook() {
        Object displayManagerGlobal = DisplayManagerGlobalN.G.getInstance.call();
        // The wrapper is built once, so every later install writes back the same proxy around the
        // interface captured here.
        displayHook = new DisplayInterfaceHook(DisplayManagerGlobalN.G.mDm.get(displayManagerGlobal));
    }

    @Override
    public void install() {
        Object displayManagerGlobal = DisplayManagerGlobalN.G.getInstance.call();
        DisplayManagerGlobalN.G.mDm.set(displayManagerGlobal, displayHook.getProxyInterface());
    }

    @Override
    public boolean needsRestore() {
        Object displayManagerGlobal = DisplayManagerGlobalN.G.getInstance.call();
        IInterface dm = DisplayManagerGlobalN.G.mDm.get(displayManagerGlobal);
        // This is a reference comparison: any other value in mDm, including the original binder,
        // means install has to run again.
        return dm != displayHook.getProxyInterface();
    }

}
