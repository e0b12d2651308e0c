/*
 * Hooks the fingerprint binder service, API 23 (M) onward. createHook wraps the base interface in
 * an anonymous InterfaceHook that puts a LastPackageHook on six calls: the hardware and enrollment
 * queries, authenticate and its cancellation, listing enrolled fingerprints, and the authenticator
 * id lookup.
 */
package com.seltatra.gaia.client.hook.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.BinderServiceHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.LastPackageHook;
import com.seltatra.gaia.client.hook.base.ProxyHook;
import com.seltatra.gaia.naked.victims.android.hardware.fingerprint.IFingerprintServiceN;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintServiceHook extends BinderServiceHook {

    @Override
    protected ProxyHook createHook(IInterface baseInterface) {
        return createInterfaceHook(baseInterface);
    }

    public FingerprintServiceHook() {
        super(Context.FINGERPRINT_SERVICE, IFingerprintServiceN.G.Stub.asInterface);
    }

    protected InterfaceHook<IInterface> createInterfaceHook(IInterface baseInterface) {
        // A new anonymous wrapper is made each time this runs, so no hook state is shared between
        // wrapped interfaces.
        return new InterfaceHook<IInterface>(baseInterface) {
            @Override
            protected void addHooks() {
                addMethodHook(new LastPackageHook("isHardwareDetected"));
                addMethodHook(new LastPackageHook("hasEnrolledFingerprints"));
                addMethodHook(new LastPackageHook("authenticate"));
                addMethodHook(new LastPackageHook("cancelAuthentication"));
                addMethodHook(new LastPackageHook("getEnrolledFingerprints"));
                addMethodHook(new LastPackageHook("getAuthenticatorId"));
            }
        };
    }
}
