/*
 * Replaces one named system service in this process's ServiceManager cache: install takes the real
 * binder, lets the subclass build a ProxyHook over asInterface of it, and caches a dynamic IBinder
 * that returns the ProxyHook's interface from queryLocalInterface and forwards every other call to
 * the real binder. The stub and hookedBinder fields are shared by install, needsRestore and the
 * proxy's handler. needsRestore reports whether the cache still holds this hook's binder.
 */
package com.seltatra.gaia.client.hook.base;

import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.inject.Injectable;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.Reflector;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Hooks a binder service of ServiceManager: the binder put into ServiceManager.sCache answers
 * queryLocalInterface with the hook's proxy, so every later asInterface(getService(name)) gets it.
 */
public abstract class BinderServiceHook implements Injectable {
    private static final String TAG = GaiaConstants.getTagForClass(BinderServiceHook.class);

    private final String serviceName;
    /**
     * When null, install logs and returns without hooking anything.
     */
    private final NakedStaticMethod<IInterface> asInterface;
    private ProxyHook stub;
    private IBinder hookedBinder;

    protected BinderServiceHook(String serviceName, NakedStaticMethod<IInterface> asInterface) {
        this.serviceName = serviceName;
        this.asInterface = asInterface;
    }

    protected abstract ProxyHook createHook(IInterface baseInterface);

    public ProxyHook getStub() {
        return stub;
    }

    @Override
    public void install() {
        Map<String, IBinder> cache = serviceCache();
        IBinder current = cache.get(serviceName);
        // When the cache does not hold this hook's binder, the service is looked up again.
        if (current == null || current != hookedBinder) {
            current = (IBinder) Reflector.on("android.os.ServiceManager").call("getService", serviceName);
        }
        if (current == null || asInterface == null) {
            Logger.debug(TAG, "no service: ", serviceName);
            return;
        }
        // The cache already holds this hook's binder, so it is put back and no new proxy is
        // wrapped around it.
        if (current == hookedBinder) {
            cache.put(serviceName, hookedBinder);
            return;
        }
        // The handler keeps this binder for forwarding; it never changes for this proxy.
        final IBinder real = current;
        stub = createHook(asInterface.call(real));
        hookedBinder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("queryLocalInterface".equals(method.getName())) {
                            // Read from the field on each call, so after a reinstall older proxies
                            // also answer with the newest stub.
                            return stub.getProxyInterface();
                        }
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
        cache.put(serviceName, hookedBinder);
    }

    @Override
    public boolean needsRestore() {
        // True before the first install, or once the cache entry under the service name is no
        // longer this hook's binder.
        return hookedBinder == null || serviceCache().get(serviceName) != hookedBinder;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IBinder> serviceCache() {
        // ServiceManager is a hidden class, so its cache map is reached by reflection.
        return (Map<String, IBinder>) Reflector.on("android.os.ServiceManager").get("sCache");
    }
}
