/*
 * On Android N and later, except on devices flagged as quirky, replaces the download service entry
 * in SystemServiceRegistry's fetcher map with a dynamic proxy implementing the ServiceFetcher
 * interface. The first getService call goes to the original fetcher, and the DownloadManager it
 * returns is wrapped in a DownloadManagerProxy. Later calls get that same wrapper back.
 * createService is forwarded unchanged, any other method throws, and since nothing is undone
 * needsRestore reports false.
 */
package com.seltatra.gaia.client.hook.download;

import android.app.DownloadManager;
import android.app.DownloadManagerProxy;
import android.content.Context;
import android.os.Build;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.inject.Injectable;
import com.seltatra.gaia.helper.compat.DeviceFeatures;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.SystemServiceRegistryN;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Wraps the download service fetcher so that getSystemService returns a DownloadManagerProxy.
 */
public class DownloadServiceHook implements Injectable {
    private static final String TAG = GaiaConstants.getTagForClass(DownloadServiceHook.class);

    @Override
    public void install() {
        // Below API 24 (N), and on quirky devices, install returns without touching the fetcher
        // map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (DeviceFeatures.isQuirkyDevice()) {
                return;
            } else {

                Logger.debug(TAG, "hook");
                Map<String, Object> fetchers = SystemServiceRegistryN.N.SYSTEM_SERVICE_FETCHERS.get();
                // If no fetcher is registered under DOWNLOAD_SERVICE, fetcher is null and the
                // getClass call below throws NullPointerException.
                final Object fetcher = fetchers.get(Context.DOWNLOAD_SERVICE);
                Class<? extends Object> fetcherClass = fetcher.getClass();
                Logger.debugValues(TAG, "hook fetcherClass:", fetcherClass, " interfaces:",
                         SystemServiceRegistryN.N.ServiceFetcherN.ORG_CLASS);

                // The proxy uses the original fetcher's class loader, because a proxy for a
                // non-public interface must be defined in that interface's own loader.
                fetchers.put(Context.DOWNLOAD_SERVICE,
                             Proxy.newProxyInstance(fetcherClass.getClassLoader(),
                                                    new Class[] { SystemServiceRegistryN.N.ServiceFetcherN.ORG_CLASS },
                                                            new InvocationHandler() {
                                                                // This wrapper is built lazily by the first
                                                                // getService call and reused by every later one.
                                                                private DownloadManagerProxy downloadManagerProxy = null;

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {

                            Object result = null;
                            try {

                                // ServiceFetcher is package-private in SystemServiceRegistry.
                                method.setAccessible(true);
                                switch (method.getName()) {
                                    case "getService":
                                        if (downloadManagerProxy == null) {

                                            // For example, the first call finds the field null,
                                            // invokes the real getService and wraps the result; a
                                            // second call skips the fetcher and returns the same
                                            // wrapper. The cast throws ClassCastException if the
                                            // fetcher returns anything other than a
                                            // DownloadManager.
                                            downloadManagerProxy = new DownloadManagerProxy((DownloadManager) method.invoke(fetcher, args));
                                        }
                                        result = downloadManagerProxy;

                                        return downloadManagerProxy;

                                    case "createService":

                                        // createService results are passed back unwrapped, so only
                                        // getService hands out the proxy.
                                        result = method.invoke(fetcher, args);
                                        return result;

                                    default:
                                        // Any other method lands here, including equals, hashCode
                                        // and toString, which Proxy also routes through this
                                        // handler.
                                        throw new IllegalStateException("unsported SystemServiceRegistry method: " + method.getName());
                                }
                            } finally {
                                // The log runs in finally, so it also records failing calls;
                                // result stays null when an exception or the default branch ends
                                // the call.
                                Logger.debugValues(TAG, "invoke: ", method.getName(), " args: ", args, " return: ", result);
                            }
                        }

                    }));
                Logger.debug(TAG, "hook done");
            }
        }
    }

    @Override
    public boolean needsRestore() {
        return false;
    }

}
