/*
 * Prepares an Android Context in a client process. It checks that the context works, installs the
 * graphics-stats hook, unwraps to the innermost base context and forces that context's package
 * manager to be fetched again. In guest processes only, it then points the DropBoxManager at a
 * hook proxy and writes the host package name into the base context and its ContentResolver. A
 * context that fails the package-name check, or that is wrapped too deeply, is reported through
 * BugReporterProxy and stops the method early.
 */
package com.seltatra.gaia.client.fixer;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.DropBoxManager;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.HookRegistry;
import com.seltatra.gaia.client.hook.dropbox.DropBoxServiceHook;
import com.seltatra.gaia.client.hook.graphicsstats.GraphicsStatsServiceHook;
import com.seltatra.gaia.client.ipc.BugReporterProxy;
import com.seltatra.gaia.exception.ReflectException;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.Reflector;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.naked.victims.android.content.ContentResolverN;

public class ContextFixer {
    private static final String contextFixLogTag = GaiaConstants.getTagForClass(ContextFixer.class);

    public static void fixContext(Context context) {
        Logger.debugFormat(contextFixLogTag, "fixContext start on: %s", context);
        try {
            // Called only as a probe; a context that cannot return its package name is reported
            // and left untouched.
            context.getPackageName();
        } catch (Throwable e) {
            BugReporterProxy.getInstance().reportException(e, "UNKOWN", "UNKOWN", "FIX_CONTEXT", null);
            Logger.error(contextFixLogTag, "fixContext over due to context.getPackageName() Exception on " + ClientContext.getInstance().getProcessName(), e);
            return;
        }
        HookRegistry.getInstance().injectHook(GraphicsStatsServiceHook.class);
        // Unwrap the context down to its innermost base, giving up after 10 levels
        Context base = context;
        // depth counts unwrap steps and is checked after each one. Ten nested wrappers therefore
        // return at depth 10, even though base is by then the innermost context, while nine
        // wrappers leave the loop at depth 9.
        int depth = 0;
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
            depth++;
            if (depth >= 10) {
                BugReporterProxy.getInstance().reportException(new RuntimeException("fixContext over due to too deep Context on "), base.getPackageName(), ClientContext.getInstance().getProcessName(), "FIX_CONTEXT", null);
                Logger.debug(contextFixLogTag, "fixContext over due to too deep Context on " + ClientContext.getInstance().getProcessName());
                return;
            }
        }
        // Clear the cached package manager so that it is fetched again
        ContextImplN.G.mPackageManager.set(base, null);
        try {
            // This call refills the field cleared above right away; a failure is only logged and
            // the method carries on.
            base.getPackageManager();
        } catch (Throwable e) {
            Logger.error(contextFixLogTag, "fixContext guest over due to getPackageManager Exception on " + ClientContext.getInstance().getProcessName(), e);
        }
        // Every client process gets the steps above; the DropBox redirect and package-name
        // rewrites below run only in guest processes.
        if (!ClientContext.getInstance().isGuestProcess()) {
            Logger.debug(contextFixLogTag, "fixContext guest over on " + ClientContext.getInstance().getProcessName());
            return;
        }
        DropBoxManager dropBoxManager = (DropBoxManager) base.getSystemService(Context.DROPBOX_SERVICE);
        // If no DropBoxServiceHook is registered, the manager keeps its original service.
        DropBoxServiceHook dropBoxServiceHook = HookRegistry.getInstance().getHook(DropBoxServiceHook.class);
        if (dropBoxServiceHook != null) {
            try {
                // A ReflectException here is logged, but the package-name rewrite below still
                // runs.
                Reflector.on(dropBoxManager).set("mService", dropBoxServiceHook.getStub().getProxyInterface());
            } catch (ReflectException e) {
                Logger.error(contextFixLogTag, "fixContext over due to reflect exception on " + ClientContext.getInstance().getProcessName(), e);
            }
        }
        // One host package name goes into three fields; the last two are gated on the API levels
        // named in their accessor classes.
        String pkg = ClientContext.getInstance().getHostPackageName();
        ContextImplN.G.mBasePackageName.set(base, pkg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContextImplN.K19.mOpPackageName.set(base, pkg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ContentResolverN.A.ContextImpl.J18.mPackageName.set(base.getContentResolver(), pkg);
        }
        // Reads the field back after the write to log the value the context now holds.
        Logger.debugFormat(contextFixLogTag, "after fix mBasePackageName: %s", ContextImplN.G.mBasePackageName.get(base));
        Logger.debugFormat(contextFixLogTag, "fixContext over on: %s", base);
    }
}
