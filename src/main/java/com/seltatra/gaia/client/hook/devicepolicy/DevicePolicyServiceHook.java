/*
 * Hooks the binder service registered under Context.DEVICE_POLICY_SERVICE. It gives the base class
 * the Stub asInterface reference, and createHook wraps the resulting interface in a
 * DevicePolicyInterfaceHook.
 */
package com.seltatra.gaia.client.hook.devicepolicy;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.BinderServiceHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.ProxyHook;
import com.seltatra.gaia.naked.victims.android.app.admin.IDevicePolicyManagerN;

public class DevicePolicyServiceHook extends BinderServiceHook {

    @Override
    protected ProxyHook createHook(IInterface baseInterface) {
        return createInterfaceHook(baseInterface);
    }

    public DevicePolicyServiceHook() {
        super(Context.DEVICE_POLICY_SERVICE, IDevicePolicyManagerN.G.Stub.asInterface);
    }

    /**
     * This method is protected, so a subclass can supply a different wrapper while createHook
     * keeps delegating here.
     */
    protected InterfaceHook<IInterface> createInterfaceHook(IInterface baseInterface) {
        return new DevicePolicyInterfaceHook(baseInterface);
    }
}
