/*
 * Hooks the binder service looked up by the literal name "graphicsstats" rather than a Context
 * constant. Its interface is wrapped so requestBufferForProcess passes through a
 * CallingPackageHook.
 */
package com.seltatra.gaia.client.hook.graphicsstats;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.BinderServiceHook;
import com.seltatra.gaia.client.hook.base.CallingPackageHook;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.ProxyHook;
import com.seltatra.gaia.naked.victims.android.view.IGraphicsStatsN;

public class GraphicsStatsServiceHook extends BinderServiceHook {

    @Override
    protected ProxyHook createHook(IInterface baseInterface) {
        return createInterfaceHook(baseInterface);
    }

    public GraphicsStatsServiceHook() {
        super("graphicsstats", IGraphicsStatsN.G.Stub.asInterface);
    }

    /**
     * This method is protected, so subclasses can return another wrapper; each call builds a new
     * anonymous InterfaceHook.
     */
    protected InterfaceHook<IInterface> createInterfaceHook(IInterface baseInterface) {
        return new InterfaceHook<IInterface>(baseInterface) {
            @Override
            protected void addHooks() {
                addMethodHook(new CallingPackageHook("requestBufferForProcess"));
            }
        };
    }
}
