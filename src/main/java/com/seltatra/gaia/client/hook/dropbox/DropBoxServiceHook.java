/*
 * Hooks the DropBox binder service under Context.DROPBOX_SERVICE. createHook builds an anonymous
 * InterfaceHook whose single hook makes getNextEntry return null, so readers find no next entry
 * and that call never reaches the service.
 */
package com.seltatra.gaia.client.hook.dropbox;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.BinderServiceHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.ProxyHook;
import com.seltatra.gaia.client.hook.base.ReturnConstantHook;
import com.seltatra.gaia.naked.victims.com.android.internal.os.IDropBoxManagerServiceN;

public class DropBoxServiceHook extends BinderServiceHook {

    @Override
    protected ProxyHook createHook(IInterface baseInterface) {
        return createInterfaceHook(baseInterface);
    }

    public DropBoxServiceHook() {
        super(Context.DROPBOX_SERVICE, IDropBoxManagerServiceN.G.Stub.asInterface);
    }

    protected InterfaceHook<IInterface> createInterfaceHook(IInterface baseInterface) {
        // A fresh anonymous wrapper is built on each call, each with its own hook set.
        return new InterfaceHook<IInterface>(baseInterface) {
            @Override
            protected void addHooks() {
                addMethodHook(new ReturnConstantHook("getNextEntry", null));
            }
        };
    }
}
