/*
 * Classifies package names and content-provider authorities by exact membership in fixed sets that
 * are filled once, when the class loads, and never changed afterwards. Each query is a single
 * HashSet lookup, so a match must equal an entry exactly, case included, and a null argument
 * matches no set entry. A name can sit in more than one set and then answers true to each matching
 * query.
 */
package com.seltatra.gaia.client.filter;

import com.seltatra.gaia.GaiaConstants;

import java.util.HashSet;

public class PackageFilter {
    private static final String filterLogTag = "b";
    private static final HashSet<String> qihooPackages = new HashSet<>(2);
    private static final HashSet<String> socialPackages = new HashSet<>(8);
    private static final HashSet<String> parallelPackages = new HashSet<>(8);
    private static final HashSet<String> appManagerPackages = new HashSet<>(8);
    private static final HashSet<String> systemPackages = new HashSet<>(8);
    /**
     * Entries are compared as whole strings, so an entry joining two authorities with a semicolon
     * matches only that exact combined string, not either authority on its own.
     */
    private static final HashSet<String> providerAuthorities = new HashSet<>();

    static {
        // Sets are filled only here; HashSet ignores repeated adds, so listing a name twice in one
        // set has no effect.
        socialPackages.add("com.facebook.katana");
        socialPackages.add("com.twitter.android");
        socialPackages.add("com.whatsapp");
        socialPackages.add("com.tencent.mobileqq");
        socialPackages.add("com.tencent.mobileqqi");
        socialPackages.add("com.tencent.minihd.qq");
        socialPackages.add("com.tencent.qqlite");
        socialPackages.add("com.tencent.mm");
        socialPackages.add("com.immomo.momo");
        parallelPackages.add("com.lbe.parallel.intl");
        parallelPackages.add("com.parallel.space.lite");
        parallelPackages.add("com.lbe.parallel.intl.arm64");
        parallelPackages.add("com.parallel.space.lite.arm64");
        qihooPackages.add("com.qihoo.magic");
        qihooPackages.add("com.qihoo.magic_mutiple");
        // This package is also added to socialPackages, so both isSocialApp and isQihooApp return
        // true for it.
        qihooPackages.add("com.facebook.katana");
        systemPackages.add("com.android.providers.downloads");
        systemPackages.add("com.google.android.webview");
        systemPackages.add("com.android.webview");
        systemPackages.add("android");
        systemPackages.add("com.android.chrome");
        appManagerPackages.add("com.facebook.appmanager");
        appManagerPackages.add("com.huawei.android.launcher.LauncherProvider");
        providerAuthorities.add("com.instagram.contentprovider.FamilyAppsUserValuesProvider");
        providerAuthorities.add("com.huawei.android.launcher.settings");
        providerAuthorities.add("com.facebook.appmanager.attribution");
        providerAuthorities.add("com.facebook.appmanager.firstparty.settings");
        providerAuthorities.add("com.huawei.android.launcher.settings;com.android.badge");
        providerAuthorities.add("telephony");
    }

    public static boolean isSocialApp(String packageName) {
        return socialPackages.contains(packageName);
    }

    public static boolean isParallelApp(String packageName) {
        return parallelPackages.contains(packageName);
    }

    public static boolean isQihooApp(String packageName) {
        return qihooPackages.contains(packageName);
    }

    /**
     * The vault check from GaiaConstants runs first and short-circuits, so the set is consulted
     * only when that check returns false.
     */
    public static boolean isSystemPackage(String packageName) {
        return GaiaConstants.isVaultPackage(packageName) || systemPackages.contains(packageName);
    }

    public static boolean isAppManager(String packageName) {
        return appManagerPackages.contains(packageName);
    }

    /**
     * The authority string is not split or trimmed before the lookup, so a caller must pass
     * exactly one of the stored strings.
     */
    public static boolean isProviderAuthority(String authority) {
        return providerAuthorities.contains(authority);
    }
}
