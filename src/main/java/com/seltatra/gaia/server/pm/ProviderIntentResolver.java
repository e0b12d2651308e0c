/*
 * Keeps the providers of guest packages together with their intent filters, and answers intent
 * queries with ResolveInfo entries built from them. addProvider and removeProvider keep the
 * component map and the base resolver's filters in step. Each query stores its flags in mFlags
 * before handing off to the base resolver, which calls back into newResult, allowFilterResult and
 * sortResults. newResult reads mFlags, so the flags of the query in progress shape every result.
 */
package com.seltatra.gaia.server.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.seltatra.gaia.server.pm.PackageParserG.Provider;
import com.seltatra.gaia.server.pm.PackageParserG.ProviderIntentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves intents against the intent filters of guest content providers.
 */
final class ProviderIntentResolver extends IntentResolver<ProviderIntentInfo, ResolveInfo> {

    private final HashMap<ComponentName, Provider> mProviders = new HashMap<>();
    /**
     * Flags of the latest query, which newResult reads while that query runs.
     */
    private int mFlags;

    List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags, int userId) {
        mFlags = flags;
        return super.queryIntent(intent, resolvedType,
                (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, userId);
    }

    /**
     * Matches only the filters of the given providers. A null list gives null, and providers with
     * no filters are left out of the arrays passed on.
     */
    List<ResolveInfo> queryProvidersFromList(Intent intent, String resolvedType, int flags,
                                             ArrayList<Provider> list, int userId) {
        if (list == null) {
            return null;
        }
        mFlags = flags;
        ArrayList<ProviderIntentInfo[]> listCut = new ArrayList<>(list.size());
        for (Provider p : list) {
            if (p.intents.size() > 0) {
                listCut.add(p.intents.toArray(new ProviderIntentInfo[p.intents.size()]));
            }
        }
        return super.queryIntentFromList(intent, resolvedType,
                (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, listCut, userId);
    }

    void addProvider(Provider p) {
        mProviders.put(p.getComponentName(), p);
        for (ProviderIntentInfo info : p.intents) {
            addFilter(info);
        }
    }

    void removeProvider(Provider p) {
        mProviders.remove(p.getComponentName());
        for (ProviderIntentInfo info : p.intents) {
            removeFilter(info);
        }
    }

    @Override
    protected boolean allowFilterResult(ProviderIntentInfo filter, List<ResolveInfo> dest) {
        final ProviderInfo filterPi = filter.provider.info;
        for (int i = dest.size() - 1; i >= 0; i--) {
            final ProviderInfo destPi = dest.get(i).providerInfo;
            if (destPi.name.equals(filterPi.name) && destPi.packageName.equals(filterPi.packageName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected ProviderIntentInfo[] newArray(int size) {
        return new ProviderIntentInfo[size];
    }

    @Override
    protected boolean isPackageForFilter(String packageName, ProviderIntentInfo info) {
        return packageName.equals(info.provider.owner.packageName);
    }

    @Override
    protected ResolveInfo newResult(ProviderIntentInfo info, int match, int userId) {
        final Provider provider = info.provider;
        final PackageSettingG ps = provider.owner.mPackageSettingG;
        // Builds the ProviderInfo from this user's state of the owning package; when none comes
        // back, no ResolveInfo is made.
        final ProviderInfo pi = PackageParserG.generateProviderInfo(provider, mFlags, ps.readUserState(userId), userId);
        if (pi == null) {
            return null;
        }
        final ResolveInfo res = new ResolveInfo();
        res.providerInfo = pi;
        // The matched filter goes into the result only when the query asked for
        // GET_RESOLVED_FILTER.
        if ((mFlags & PackageManager.GET_RESOLVED_FILTER) != 0) {
            res.filter = info.filter;
        }
        res.priority = info.filter.getPriority();
        res.preferredOrder = provider.owner.mPreferredOrder;
        res.match = match;
        res.isDefault = info.hasDefault;
        res.labelRes = info.labelRes;
        res.nonLocalizedLabel = info.nonLocalizedLabel;
        res.icon = info.icon;
        return res;
    }

    @Override
    protected void sortResults(List<ResolveInfo> results) {
        Collections.sort(results, PackageManagerService.RESOLVE_PRIORITY_COMPARATOR);
    }
}
