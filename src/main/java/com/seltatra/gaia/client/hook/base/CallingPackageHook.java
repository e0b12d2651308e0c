/*
 * Rewrites one hooked method's call so that a String argument becomes the host package name, then
 * forwards the call to the real service through MethodHook.invoke.
 */
package com.seltatra.gaia.client.hook.base;

import com.seltatra.gaia.client.core.ClientContext;

import java.lang.reflect.Method;

/** Puts the host package in place of the first String argument (the calling package). */
public class CallingPackageHook extends MethodHook {
    private final String methodName;

    public CallingPackageHook(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public Object invoke(Object who, Method method, Object... args) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Only the first String is replaced, wherever it sits. For example, (7, "a", "b")
                // becomes (7, host, "b"). A null argument fails instanceof and is skipped, so a
                // later String is replaced instead. Calls with no String pass through unchanged.
                if (args[i] instanceof String) {
                    args[i] = ClientContext.get().getHostPackageName();
                    break;
                }
            }
        }
        return super.invoke(who, method, args);
    }
}
