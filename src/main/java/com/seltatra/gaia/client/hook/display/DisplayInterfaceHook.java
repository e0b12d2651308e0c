/*
 * Wraps the display manager interface, API 17 (Jelly Bean MR1) onward, adding a CallingPackageHook
 * to createVirtualDisplay only.
 */
package com.seltatra.gaia.client.hook.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.CallingPackageHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayInterfaceHook extends InterfaceHook<IInterface> {

    public DisplayInterfaceHook(IInterface hookTo) {
        super(hookTo);
    }

    @Override
    protected void addHooks() {
        addMethodHook(new CallingPackageHook("createVirtualDisplay"));
    }
}
