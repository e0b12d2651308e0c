/*
 * Replaces the interface stored in a field, reached only through the abstract getter and setter,
 * with a proxy built by InterfaceHook. The proxy routes each named method to a MethodInterceptor
 * from getHooks. install wraps whatever the field holds now and writes the proxy back, and
 * needsRestore tells the caller when install should run again.
 */
package com.seltatra.gaia.interceptor;

import android.os.IInterface;

import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.MethodHook;
import com.seltatra.gaia.client.inject.Injectable;

import java.lang.reflect.Method;
import java.util.List;

/** Swaps a binder interface held in a field for a proxy whose methods the interceptors replace. */
public abstract class BinderFieldHook implements Injectable {
    private InterfaceHook<IInterface> hook;

    protected abstract IInterface getBatteryStats();

    protected abstract void setBatteryStats(IInterface value);

    protected abstract List<MethodInterceptor> getHooks();

    protected abstract String getServiceName();

    @Override
    public void install() {
        IInterface base = getBatteryStats();
        // Returns early when the field is empty or already holds this hook's proxy, so repeated
        // install calls do not stack proxies on each other.
        if (base == null || (hook != null && base == hook.getProxyInterface())) {
            return;
        }
        // The interceptor list is read once per install and captured by the anonymous classes, so
        // a later change to getHooks needs another install.
        final List<MethodInterceptor> interceptors = getHooks();
        hook = new InterfaceHook<IInterface>(base) {
            @Override
            protected void addHooks() {
                for (final MethodInterceptor interceptor : interceptors) {
                    // Each interceptor becomes a MethodHook keyed by its target name.
                    addMethodHook(new MethodHook() {
                        @Override
                        public String getMethodName() {
                            return interceptor.getTargetName();
                        }

                        @Override
                        public Object invoke(Object who, Method method, Object... args) {
                            return interceptor.intercept(who, method, args);
                        }
                    });
                }
            }
        };
        setBatteryStats(hook.getProxyInterface());
    }

    @Override
    public boolean needsRestore() {
        // True before the first install, and whenever the field has been set to anything other
        // than the current proxy.
        return hook == null || getBatteryStats() != hook.getProxyInterface();
    }
}
