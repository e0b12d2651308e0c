/*
 * Wraps a context hub binder interface so two calls never reach the service: callback registration
 * answers the boxed integer 0 and the hub handle query answers null.
 */
package com.seltatra.gaia.client.hook.contexthub;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.ReturnConstantHook;

public class ContextHubInterfaceHook extends InterfaceHook<IInterface> {

    public ContextHubInterfaceHook(IInterface hookTo) {
        super(hookTo);
    }

    @Override
    protected void addHooks() {
        addMethodHook(new ReturnConstantHook("registerCallback", Integer.valueOf(0)));
        addMethodHook(new ReturnConstantHook("getContextHubHandles", null));
    }
}
