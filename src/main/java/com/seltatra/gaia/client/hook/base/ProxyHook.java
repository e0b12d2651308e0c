package com.seltatra.gaia.client.hook.base;

/** Something that hands out the proxy standing in for a real service object. */
public interface ProxyHook {
    Object getProxyInterface();
}
