/*
 * Replaces the battery stats binder held in SystemHealthManager's mBatteryStats field, as a
 * BinderFieldHook. getBatteryStats and setBatteryStats read and write that field on the manager
 * obtained from the client context. getServiceName names the system health service, and getHooks
 * supplies the interceptors. In guest processes the two uid snapshot calls are answered locally
 * with empty stats; elsewhere getHooks returns an empty list.
 */
package com.seltatra.gaia.client.hook.systemhealth;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.health.HealthStatsParceler;
import android.os.health.HealthStatsWriter;
import android.os.health.SystemHealthManager;
import android.os.health.UidHealthStats;
import android.support.annotation.RequiresApi;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.interceptor.BinderFieldHook;
import com.seltatra.gaia.interceptor.MethodInterceptor;
import com.seltatra.gaia.naked.victims.android.os.SystemHealthManagerN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the battery stats binder of SystemHealthManager through reflection.
 *
 * @see SystemHealthManagerN#mBatteryStats
 */
@RequiresApi(Build.VERSION_CODES.N)
public class SystemHealthServiceHook extends BinderFieldHook {

    private static final String TAG = GaiaConstants.getTagForClass(SystemHealthServiceHook.class);

    @Override
    protected IInterface getBatteryStats() {
        // The manager is fetched again on every call rather than cached, so reads and writes go to
        // whatever instance getSystemService returns at that moment.
        SystemHealthManager systemHealthManager = (SystemHealthManager) ClientContext.get().getContext()
                .getSystemService(Context.SYSTEM_HEALTH_SERVICE);
        // This returns the field as it currently stands, which may be the original binder or an
        // already installed replacement.
        return SystemHealthManagerN.G.mBatteryStats.get(systemHealthManager);
    }

    @Override
    protected void setBatteryStats(IInterface value) {
        SystemHealthManager systemHealthManager = (SystemHealthManager) ClientContext.get().getContext()
                .getSystemService(Context.SYSTEM_HEALTH_SERVICE);
        // The write targets only this manager instance's field; other holders of the battery stats
        // binder are left as they are.
        SystemHealthManagerN.G.mBatteryStats.set(systemHealthManager, value);
    }

    @Override
    protected List<MethodInterceptor> getHooks() {
        List<MethodInterceptor> hooks = new ArrayList<MethodInterceptor>();
        // The guest check runs once, when getHooks builds the list, not on each intercepted call.
        if (ClientContext.get().isGuestProcess()) {
            // takeUidSnapshot and takeUidSnapshots both answer empty uid stats without reaching the
            // battery stats service; the manager reads every answer it gets.
            hooks.add(new MethodInterceptor() {
                @Override
                public String getTargetName() {
                    return "takeUidSnapshot";
                }

                @Override
                public Object intercept(Object proxy, Method method, Object[] args) {
                    // Empty stats are a HealthStatsWriter keyed by UidHealthStats.CONSTANTS with
                    // nothing written, wrapped in a parceler; a new one is built per call.
                    return new HealthStatsParceler(new HealthStatsWriter(UidHealthStats.CONSTANTS));
                }

            });
            hooks.add(new MethodInterceptor() {
                @Override
                public String getTargetName() {
                    return "takeUidSnapshots";
                }

                @Override
                public Object intercept(Object proxy, Method method, Object[] args) {
                    // args[0] is the uid array, and one empty snapshot is produced per entry. For
                    // example, uids {1000, 1001, 1002} yield three empty parcelers, an empty array
                    // yields an empty result, and a null array throws NullPointerException.
                    HealthStatsParceler[] snapshots = new HealthStatsParceler[((int[]) args[0]).length];
                    for (int i = 0; i < snapshots.length; i++) {
                        snapshots[i] = new HealthStatsParceler(new HealthStatsWriter(UidHealthStats.CONSTANTS));
                    }
                    return snapshots;
                }
            });
        }
        // The list is fresh on each call, so the caller may keep or change it.
        return hooks;
    }

    @Override
    protected String getServiceName() {
        return Context.SYSTEM_HEALTH_SERVICE;
    }
}
