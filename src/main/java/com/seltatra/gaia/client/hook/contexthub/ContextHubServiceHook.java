/*
 * Hooks the context hub binder service. The constructor passes the base class a service name and
 * the Stub asInterface reference, and createHook wraps the interface it is handed in a
 * ContextHubInterfaceHook.
 */
package com.seltatra.gaia.client.hook.contexthub;

import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.BinderServiceHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.ProxyHook;
import com.seltatra.gaia.naked.victims.android.hardware.location.IContextHubServiceN;

public class ContextHubServiceHook extends BinderServiceHook {

    @Override
    protected ProxyHook createHook(IInterface baseInterface) {
        return createInterfaceHook(baseInterface);
    }

    public ContextHubServiceHook() {
        // getServiceName must be static because it runs as a superclass constructor argument,
        // before any instance method may be called.
        super(getServiceName(), IContextHubServiceN.C.Stub.asInterface);
    }

    protected InterfaceHook<IInterface> createInterfaceHook(IInterface baseInterface) {
        return new ContextHubInterfaceHook(baseInterface);
    }

    private static String getServiceName() {
        // On Android O (API 26) and later the lookup name is "contexthub"; on earlier releases it
        // is "contexthub_service".
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "contexthub" : "contexthub_service";
    }
}
