package com.seltatra.gaia.client.hook.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.inject.Injectable;
import com.seltatra.gaia.naked.victims.android.hardware.display.DisplayManagerGlobalN;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayManagerHook implements Injectable {

    private DisplayInterfaceHook displayHook;

    /**
     * The proxy is built once, from the mDm held at construction time. Every install swaps in that
     * same proxy.
     */
    public DisplayManagerHook() {
        Object mDisplayManger = DisplayManagerGlobalN.G.getInstance.call();
        displayHook = new DisplayInterfaceHook(DisplayManagerGlobalN.G.mDm.get(mDisplayManger));
    }

    @Override
    public void install() {
        Object mDisplayManger = DisplayManagerGlobalN.G.getInstance.call();
        DisplayManagerGlobalN.G.mDm.set(mDisplayManger, displayHook.getProxyInterface());
    }

    @Override
    public boolean needsRestore() {
        Object mDisplayManger = DisplayManagerGlobalN.G.getInstance.call();
        IInterface theMDm = (IInterface) DisplayManagerGlobalN.G.mDm.get(mDisplayManger);
        return theMDm != displayHook.getProxyInterface();
    }

}
