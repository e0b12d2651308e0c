/*
 * Turns a guest APK into a PackageG in one of three ways. It can run the framework PackageParser
 * and copy the result into this file's model classes, or read a previously saved cache file. For
 * an APK being installed, it parses the file and takes split paths from the host's own copy.
 * savePackageCache and readPackageCache share one Parcel layout that must stay in step field by
 * field. The generate methods build fresh PackageManager info objects from the model for one user,
 * filtered by the request flags and that user's installed state. The nested classes mirror the
 * framework's component and intent-info types, and each links back to its owning package.
 */
package com.seltatra.gaia.server.pm;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.text.TextUtils;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.io.GFile;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.remote.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a guest APK's manifest (components, intent filters, permissions) with the framework's
 * package parser, keeps the result in its own model, saves/loads it as the package cache file,
 * and generates the PackageManager infos handed to guests.
 */
public class PackageParserG {

    /**
     * Written first in the cache file; a file whose first int differs is treated as absent, and
     * the APK is parsed again.
     */
    private static final int CACHE_MAGIC = 0x76706b63; // "vpkc"

    // region parsing

    /** Parses the APK being installed; split paths come from the host's installed copy. */
    public static PackageG parsePackage(ApkInfo apk) throws Exception {
        PackageG pkg = parseApk(new File(apk.apkPath));
        // For a split APK the host package manager must already know the package; otherwise
        // getApplicationInfo throws NameNotFoundException and the whole parse fails.
        if (apk.splitApk) {
            ApplicationInfo hostInfo = ClientContext.get().getHostPackageManager()
                    .getApplicationInfo(apk.packageName, 0);
            // The host's split paths replace whatever split paths the parse found.
            pkg.splitCodePaths = hostInfo.splitSourceDirs;
        }
        return pkg;
    }

    /** Loads an installed package from its cache file, else parses its private APK. */
    public static PackageG parsePackage(String packageName, GFile apk) throws Exception {
        PackageG pkg = readPackageCache(StoragePaths.getPackageResFile(packageName));
        // A cache that cannot be read, or that belongs to a different package name, falls back to
        // a full parse of the APK; the parsed result is not written back to the cache here.
        if (pkg == null || !packageName.equals(pkg.packageName)) {
            pkg = parseApk(apk);
        }
        return pkg;
    }

    private static PackageG parseApk(File apkFile) throws Exception {
        PackageParser parser = new PackageParser();
        parser.setCallback(new PackageParser.CallbackImpl(ClientContext.get().getHostPackageManager()));
        PackageParser.Package p = parser.parsePackage(apkFile, 0);

        PackageG pkg = new PackageG();
        pkg.packageName = p.packageName;
        pkg.applicationInfo = p.applicationInfo;
        pkg.mVersionCode = p.mVersionCode;
        pkg.mVersionName = p.mVersionName;
        pkg.mSharedUserId = p.mSharedUserId;
        pkg.mPreferredOrder = p.mPreferredOrder;
        pkg.splitCodePaths = p.splitCodePaths;
        // Copied into a new list so the model does not hold the parser's own list object.
        pkg.requestedPermissions = new ArrayList<>(p.requestedPermissions);
        // Required and optional library names are merged into one list; it stays null when the
        // manifest has neither, and savePackageCache records that null with a flag.
        if (p.usesLibraries != null || p.usesOptionalLibraries != null) {
            pkg.usesLibraries = new ArrayList<>();
            if (p.usesLibraries != null) pkg.usesLibraries.addAll(p.usesLibraries);
            if (p.usesOptionalLibraries != null) pkg.usesLibraries.addAll(p.usesOptionalLibraries);
        }
        // Activities and receivers share PackageParser.Activity, so both go through toActivity.
        for (PackageParser.Activity a : p.activities) {
            pkg.activities.add(toActivity(pkg, a));
        }
        for (PackageParser.Activity a : p.receivers) {
            pkg.receivers.add(toActivity(pkg, a));
        }
        for (PackageParser.Service s : p.services) {
            Service service = new Service(pkg, s.className, s.info);
            for (PackageParser.ServiceIntentInfo ii : s.intents) {
                // Each filter is copied into a new IntentFilter; the hint fields live on
                // PackageParser.IntentInfo rather than on IntentFilter, so copyIntentInfo sets
                // them separately.
                service.intents.add(copyIntentInfo(new ServiceIntentInfo(service, new IntentFilter(ii)), ii));
            }
            pkg.services.add(service);
        }
        for (PackageParser.Provider pr : p.providers) {
            Provider provider = new Provider(pkg, pr.className, pr.info);
            for (PackageParser.ProviderIntentInfo ii : pr.intents) {
                provider.intents.add(copyIntentInfo(new ProviderIntentInfo(provider, new IntentFilter(ii)), ii));
            }
            pkg.providers.add(provider);
        }
        for (PackageParser.Permission pe : p.permissions) {
            // Permissions are keyed by their declared permission name, which is stored in the
            // className field.
            pkg.permissions.add(new Permission(pe.info.name, pe.info));
        }
        for (PackageParser.PermissionGroup pg : p.permissionGroups) {
            pkg.permissionGroups.add(new PermissionGroup(pg.info.name, pg.info));
        }
        return pkg;
    }

    private static Activity toActivity(PackageG pkg, PackageParser.Activity a) {
        Activity activity = new Activity(pkg, a.className, a.info);
        for (PackageParser.ActivityIntentInfo ii : a.intents) {
            activity.intents.add(copyIntentInfo(new ActivityIntentInfo(activity, new IntentFilter(ii)), ii));
        }
        return activity;
    }

    /**
     * Returns its first argument, so a caller can create and fill an intent info in one
     * expression.
     */
    private static <T extends IntentInfo> T copyIntentInfo(T to, PackageParser.IntentInfo from) {
        to.hasDefault = from.hasDefault;
        to.labelRes = from.labelRes;
        to.nonLocalizedLabel = from.nonLocalizedLabel;
        to.icon = from.icon;
        return to;
    }

    /** Points the package at its installed files and uid. */
    public static void applyPackageSetting(PackageSettingG ps, PackageG pkg) {
        // Changes the package's ApplicationInfo in place; components loaded from the cache
        // reference this same object, so they see the new paths and uid.
        ApplicationInfo ai = pkg.applicationInfo;
        ai.sourceDir = ps.apkPath;
        ai.publicSourceDir = ps.apkPath;
        ai.nativeLibraryDir = ps.libPath;
        ai.uid = ps.appId;
        // When the package has no split paths, the existing split fields are left as they were.
        if (pkg.splitCodePaths != null) {
            ai.splitSourceDirs = pkg.splitCodePaths;
            ai.splitPublicSourceDirs = pkg.splitCodePaths;
        }
    }

    // endregion

    // region package cache file

    public static void savePackageCache(PackageG pkg) throws IOException {
        // The pooled Parcel is recycled in the finally block, even when writing or saving throws.
        Parcel p = Parcel.obtain();
        try {
            p.writeInt(CACHE_MAGIC);
            p.writeString(pkg.packageName);
            p.writeInt(pkg.mVersionCode);
            p.writeString(pkg.mVersionName);
            p.writeString(pkg.mSharedUserId);
            p.writeInt(pkg.mPreferredOrder);
            p.writeStringArray(pkg.splitCodePaths);
            p.writeStringList(pkg.requestedPermissions);
            // A flag int comes before the list so readPackageCache can restore null instead of an
            // empty list.
            p.writeInt(pkg.usesLibraries != null ? 1 : 0);
            if (pkg.usesLibraries != null) p.writeStringList(pkg.usesLibraries);
            // ApplicationInfo is written before the components because readPackageCache needs it
            // to exist when it links each component's info to it.
            pkg.applicationInfo.writeToParcel(p, 0);
            writeActivities(p, pkg.activities);
            writeActivities(p, pkg.receivers);
            // Each component block is a count, then for each component its class name, its info
            // parcel and its intent list; readPackageCache reads in the same order, so a field
            // added here must be added there at the same position.
            p.writeInt(pkg.services.size());
            for (Service s : pkg.services) {
                p.writeString(s.className);
                s.info.writeToParcel(p, 0);
                writeIntents(p, s.intents);
            }
            p.writeInt(pkg.providers.size());
            for (Provider pr : pkg.providers) {
                p.writeString(pr.className);
                pr.info.writeToParcel(p, 0);
                writeIntents(p, pr.intents);
            }
            p.writeInt(pkg.permissions.size());
            for (Permission pe : pkg.permissions) {
                p.writeString(pe.className);
                pe.info.writeToParcel(p, 0);
            }
            p.writeInt(pkg.permissionGroups.size());
            for (PermissionGroup pg : pkg.permissionGroups) {
                p.writeString(pg.className);
                pg.info.writeToParcel(p, 0);
            }
            File file = StoragePaths.getPackageResFile(pkg.packageName);
            File parent = file.getParentFile();
            // If mkdirs fails and the directory is still absent, the save ends with IOException
            // before any file is opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(p.marshall());
            } catch (IOException e) {
                // Write errors pass through DiskNoSpaceException.check, and whatever it returns is
                // thrown in their place.
                throw DiskNoSpaceException.check(e);
            }
        } finally {
            p.recycle();
        }
    }

    /** Null when there is no cache file or it cannot be read. */
    private static PackageG readPackageCache(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            // The file is read whole into a buffer sized from its length; a stream that ends
            // before the buffer is full makes the method return null.
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) return null;
                    off += n;
                }
            }
            p.unmarshall(data, 0, data.length);
            // Reading restarts from the first byte of the unmarshalled data.
            p.setDataPosition(0);
            if (p.readInt() != CACHE_MAGIC) {
                return null;
            }
            PackageG pkg = new PackageG();
            pkg.packageName = p.readString();
            pkg.mVersionCode = p.readInt();
            pkg.mVersionName = p.readString();
            pkg.mSharedUserId = p.readString();
            pkg.mPreferredOrder = p.readInt();
            pkg.splitCodePaths = p.createStringArray();
            pkg.requestedPermissions = p.createStringArrayList();
            if (p.readInt() != 0) pkg.usesLibraries = p.createStringArrayList();
            // This one ApplicationInfo object is then assigned to every component's info read
            // below, so later changes to it, such as those made by applyPackageSetting, show
            // through all components.
            pkg.applicationInfo = ApplicationInfo.CREATOR.createFromParcel(p);
            readActivities(p, pkg, pkg.activities);
            readActivities(p, pkg, pkg.receivers);
            // Each loop reads its count from the parcel and counts down to zero, matching the size
            // that savePackageCache wrote.
            for (int n = p.readInt(); n > 0; n--) {
                Service s = new Service(pkg, p.readString(), ServiceInfo.CREATOR.createFromParcel(p));
                s.info.applicationInfo = pkg.applicationInfo;
                for (int i = p.readInt(); i > 0; i--) {
                    s.intents.add(readIntent(p, new ServiceIntentInfo(s, IntentFilter.CREATOR.createFromParcel(p))));
                }
                pkg.services.add(s);
            }
            for (int n = p.readInt(); n > 0; n--) {
                Provider pr = new Provider(pkg, p.readString(), ProviderInfo.CREATOR.createFromParcel(p));
                pr.info.applicationInfo = pkg.applicationInfo;
                for (int i = p.readInt(); i > 0; i--) {
                    pr.intents.add(readIntent(p, new ProviderIntentInfo(pr, IntentFilter.CREATOR.createFromParcel(p))));
                }
                pkg.providers.add(pr);
            }
            for (int n = p.readInt(); n > 0; n--) {
                pkg.permissions.add(new Permission(p.readString(), PermissionInfo.CREATOR.createFromParcel(p)));
            }
            for (int n = p.readInt(); n > 0; n--) {
                pkg.permissionGroups.add(new PermissionGroup(p.readString(), PermissionGroupInfo.CREATOR.createFromParcel(p)));
            }
            return pkg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            p.recycle();
        }
    }

    /**
     * Used for both activities and receivers, which the cache stores as two consecutive blocks of
     * the same shape.
     */
    private static void writeActivities(Parcel p, ArrayList<Activity> list) {
        p.writeInt(list.size());
        for (Activity a : list) {
            p.writeString(a.className);
            a.info.writeToParcel(p, 0);
            writeIntents(p, a.intents);
        }
    }

    /**
     * Mirrors writeActivities; the count comes first and drives the loop, so a count of zero or
     * less reads no entries.
     */
    private static void readActivities(Parcel p, PackageG pkg, ArrayList<Activity> list) {
        for (int n = p.readInt(); n > 0; n--) {
            Activity a = new Activity(pkg, p.readString(), ActivityInfo.CREATOR.createFromParcel(p));
            a.info.applicationInfo = pkg.applicationInfo;
            for (int i = p.readInt(); i > 0; i--) {
                a.intents.add(readIntent(p, new ActivityIntentInfo(a, IntentFilter.CREATOR.createFromParcel(p))));
            }
            list.add(a);
        }
    }

    /**
     * For each filter the IntentFilter parcel comes first, because the reading side creates the
     * filter from the parcel before readIntent reads the four hint fields.
     */
    private static void writeIntents(Parcel p, List<? extends IntentInfo> intents) {
        p.writeInt(intents.size());
        for (IntentInfo ii : intents) {
            ii.filter.writeToParcel(p, 0);
            p.writeInt(ii.hasDefault ? 1 : 0);
            p.writeInt(ii.labelRes);
            TextUtils.writeToParcel(ii.nonLocalizedLabel, p, 0);
            p.writeInt(ii.icon);
        }
    }

    private static <T extends IntentInfo> T readIntent(Parcel p, T ii) {
        ii.hasDefault = p.readInt() != 0;
        ii.labelRes = p.readInt();
        // nonLocalizedLabel goes through TextUtils' CharSequence parceling on both sides, which
        // also carries null.
        ii.nonLocalizedLabel = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(p);
        ii.icon = p.readInt();
        return ii;
    }

    // endregion

    // region generating infos

    public static PackageInfo generatePackageInfo(PackageG pkg, int flags, long firstInstallTime,
                                                  long lastUpdateTime, PackageUserStateG state, int userId) {
        // For example, flags 0 with installed false gives null, while adding
        // MATCH_UNINSTALLED_PACKAGES returns the info with FLAG_INSTALLED cleared in its
        // ApplicationInfo.
        if (!state.installed && (flags & PackageManager.MATCH_UNINSTALLED_PACKAGES) == 0) {
            return null;
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg.packageName;
        pi.versionCode = pkg.mVersionCode;
        pi.versionName = pkg.mVersionName;
        pi.sharedUserId = pkg.mSharedUserId;
        pi.firstInstallTime = firstInstallTime;
        pi.lastUpdateTime = lastUpdateTime;
        // ApplicationInfo is always generated; each component array is filled only when its GET_
        // flag is set, and stays null when the package has no components of that kind.
        pi.applicationInfo = generateApplicationInfo(pkg, flags, state, userId);
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            pi.activities = activityInfos(pkg.activities, flags, state, userId);
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            pi.receivers = activityInfos(pkg.receivers, flags, state, userId);
        }
        if ((flags & PackageManager.GET_SERVICES) != 0 && !pkg.services.isEmpty()) {
            pi.services = new ServiceInfo[pkg.services.size()];
            for (int i = 0; i < pi.services.length; i++) {
                pi.services[i] = generateServiceInfo(pkg.services.get(i), flags, state, userId);
            }
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0 && !pkg.providers.isEmpty()) {
            pi.providers = new ProviderInfo[pkg.providers.size()];
            for (int i = 0; i < pi.providers.length; i++) {
                pi.providers[i] = generateProviderInfo(pkg.providers.get(i), flags, state, userId);
            }
        }
        // GET_PERMISSIONS controls both the declared permissions, copied into new PermissionInfo
        // objects, and the requested permission names.
        if ((flags & PackageManager.GET_PERMISSIONS) != 0) {
            if (!pkg.permissions.isEmpty()) {
                pi.permissions = new PermissionInfo[pkg.permissions.size()];
                for (int i = 0; i < pi.permissions.length; i++) {
                    pi.permissions[i] = new PermissionInfo(pkg.permissions.get(i).info);
                }
            }
            if (!pkg.requestedPermissions.isEmpty()) {
                pi.requestedPermissions = pkg.requestedPermissions.toArray(new String[0]);
            }
        }
        return pi;
    }

    private static ActivityInfo[] activityInfos(ArrayList<Activity> list, int flags,
                                                PackageUserStateG state, int userId) {
        // Returns null rather than an empty array when there are no components.
        if (list.isEmpty()) return null;
        ActivityInfo[] infos = new ActivityInfo[list.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = generateActivityInfo(list.get(i), flags, state, userId);
        }
        return infos;
    }

    public static ApplicationInfo generateApplicationInfo(PackageG pkg, int flags,
                                                          PackageUserStateG state, int userId) {
        if (pkg == null) return null;
        // Works on a copy, so removing metadata or toggling FLAG_INSTALLED does not change the
        // stored package.
        ApplicationInfo ai = new ApplicationInfo(pkg.applicationInfo);
        if ((flags & PackageManager.GET_META_DATA) == 0) {
            // Metadata and shared library files are kept only when GET_META_DATA and
            // GET_SHARED_LIBRARY_FILES are requested.
            ai.metaData = null;
        }
        if ((flags & PackageManager.GET_SHARED_LIBRARY_FILES) == 0) {
            ai.sharedLibraryFiles = null;
        }
        // The stored flag is overridden either way; only the user's state decides FLAG_INSTALLED.
        if (state.installed) {
            ai.flags |= ApplicationInfo.FLAG_INSTALLED;
        } else {
            ai.flags &= ~ApplicationInfo.FLAG_INSTALLED;
        }
        return ai;
    }

    public static ActivityInfo generateActivityInfo(Activity a, int flags, PackageUserStateG state, int userId) {
        if (a == null) return null;
        ActivityInfo ai = new ActivityInfo(a.info);
        fillComponentInfo(ai, a.owner, flags, state, userId);
        return ai;
    }

    public static ServiceInfo generateServiceInfo(Service s, int flags, PackageUserStateG state, int userId) {
        if (s == null) return null;
        ServiceInfo si = new ServiceInfo(s.info);
        fillComponentInfo(si, s.owner, flags, state, userId);
        return si;
    }

    public static ProviderInfo generateProviderInfo(Provider p, int flags, PackageUserStateG state, int userId) {
        if (p == null) return null;
        ProviderInfo pi = new ProviderInfo(p.info);
        fillComponentInfo(pi, p.owner, flags, state, userId);
        // Provider-specific: URI permission patterns are kept only when
        // GET_URI_PERMISSION_PATTERNS is requested.
        if ((flags & PackageManager.GET_URI_PERMISSION_PATTERNS) == 0) {
            pi.uriPermissionPatterns = null;
        }
        return pi;
    }

    /**
     * Each component gets its own freshly generated ApplicationInfo, so the component infos in one
     * PackageInfo do not share that object.
     */
    private static void fillComponentInfo(ComponentInfo ci, PackageG owner, int flags,
                                          PackageUserStateG state, int userId) {
        if ((flags & PackageManager.GET_META_DATA) == 0) {
            ci.metaData = null;
        }
        ci.applicationInfo = generateApplicationInfo(owner, flags, state, userId);
    }

    // endregion

    // region model

    /** An intent filter of a component with the resolve hints read from the manifest. */
    public abstract static class IntentInfo {
        public final IntentFilter filter;
        /**
         * These hints are copied from the framework parser or from the cache, and are written to
         * the cache after the filter.
         */
        public boolean hasDefault;
        public int labelRes;
        public CharSequence nonLocalizedLabel;
        public int icon;

        IntentInfo(IntentFilter filter) {
            this.filter = filter;
        }
    }

    public abstract static class Component<II extends IntentInfo> {
        public final PackageG owner;
        public final String className;
        public final ArrayList<II> intents = new ArrayList<>();
        /**
         * Created on the first call and then reused, so it reflects owner.packageName as it was at
         * that moment.
         */
        private ComponentName componentName;

        Component(PackageG owner, String className) {
            this.owner = owner;
            this.className = className;
        }

        /**
         * Lets PackageSettingG check the enabled state of any component kind without knowing its
         * concrete type.
         */
        abstract ComponentInfo getInfo();

        public ComponentName getComponentName() {
            if (componentName == null) {
                componentName = new ComponentName(owner.packageName, className);
            }
            return componentName;
        }
    }

    /**
     * Receivers are modeled with this class too, each holding an ActivityInfo.
     */
    public static final class Activity extends Component<ActivityIntentInfo> {
        public final ActivityInfo info;

        Activity(PackageG owner, String className, ActivityInfo info) {
            super(owner, className);
            this.info = info;
        }

        @Override
        ComponentInfo getInfo() {
            return info;
        }
    }

    public static final class ActivityIntentInfo extends IntentInfo {
        /**
         * Back-link from the filter to its component, so a resolver result can reach the component
         * and, through it, its owner package.
         */
        public final Activity activity;

        ActivityIntentInfo(Activity activity, IntentFilter filter) {
            super(filter);
            this.activity = activity;
        }
    }

    public static final class Service extends Component<ServiceIntentInfo> {
        public final ServiceInfo info;

        Service(PackageG owner, String className, ServiceInfo info) {
            super(owner, className);
            this.info = info;
        }

        @Override
        ComponentInfo getInfo() {
            return info;
        }
    }

    public static final class ServiceIntentInfo extends IntentInfo {
        public final Service service;

        ServiceIntentInfo(Service service, IntentFilter filter) {
            super(filter);
            this.service = service;
        }
    }

    public static final class Provider extends Component<ProviderIntentInfo> {
        public final ProviderInfo info;

        Provider(PackageG owner, String className, ProviderInfo info) {
            super(owner, className);
            this.info = info;
        }

        @Override
        ComponentInfo getInfo() {
            return info;
        }
    }

    public static final class ProviderIntentInfo extends IntentInfo {
        public final Provider provider;

        ProviderIntentInfo(Provider provider, IntentFilter filter) {
            super(filter);
            this.provider = provider;
        }
    }

    public static final class Permission {
        public final String className;
        public final PermissionInfo info;

        Permission(String className, PermissionInfo info) {
            this.className = className;
            this.info = info;
        }
    }

    public static final class PermissionGroup {
        public final String className;
        public final PermissionGroupInfo info;

        PermissionGroup(String className, PermissionGroupInfo info) {
            this.className = className;
            this.info = info;
        }
    }

    // endregion
}
