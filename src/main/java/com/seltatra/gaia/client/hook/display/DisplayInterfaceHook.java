package com.seltatra.gaia.client.hook.display;

import android.annotation.TargetApi;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.CallingPackageHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;

@TargetApi(17)
public class DisplayInterfaceHook extends InterfaceHook<IInterface> {

    public DisplayInterfaceHook(IInterface hookTo) {
        super(hookTo);
    }

    /**
     * Only createVirtualDisplay gets a hook here, through CallingPackageHook.
     */
    @Override
    protected void addHooks() {
        addMethodHook(new CallingPackageHook("createVirtualDisplay"));
    }
}
