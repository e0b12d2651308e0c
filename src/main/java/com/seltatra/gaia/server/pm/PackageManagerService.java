/*
 * Keeps in-memory indexes of the activities, services, receivers, providers, permissions and
 * permission groups of guest packages, and answers package-manager binder calls from them.
 * addPackage feeds each component into the intent resolvers and lookup maps, and removePackage
 * undoes this by reading the package back from PackageCache. Queries validate the user, widen the
 * flags, and lock on the PackageCache instance. They then find the PackageG and its
 * PackageSettingG, check the per-user enabled state, and build framework Info objects through
 * PackageParserG. Intent queries return a named component directly and otherwise match filters
 * through the inner resolvers, which sort results with RESOLVE_PRIORITY_COMPARATOR. systemReady
 * publishes the single instance, and a static block loads the shared-library tables.
 */
package com.seltatra.gaia.server.pm;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.filter.ClientFilter;
import com.seltatra.gaia.client.fixer.ComponentFixer;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ObjectUtils;
import com.seltatra.gaia.install.SystemConfigG;
import com.seltatra.gaia.naked.victims.com.android.server.SystemConfigN;
import com.seltatra.gaia.os.GaiaCallerIdentity;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.remote.ReceiverInfo;
import com.seltatra.gaia.server.IGaiaPackageInstaller;
import com.seltatra.gaia.server.IGaiaPackageManager;
import com.seltatra.gaia.server.internal.GuestActivityManager;
import com.seltatra.gaia.server.internal.ProcessRecord;
import com.seltatra.gaia.server.internal.ServiceRecordRegistry;
import com.seltatra.gaia.server.pm.PackageParserG.Activity;
import com.seltatra.gaia.server.pm.PackageParserG.ActivityIntentInfo;
import com.seltatra.gaia.server.pm.PackageParserG.Permission;
import com.seltatra.gaia.server.pm.PackageParserG.PermissionGroup;
import com.seltatra.gaia.server.pm.PackageParserG.Provider;
import com.seltatra.gaia.server.pm.PackageParserG.Service;
import com.seltatra.gaia.server.pm.PackageParserG.ServiceIntentInfo;
import com.seltatra.gaia.server.pm.installer.PackageInstallerService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of virtual package manager
 */
public class PackageManagerService extends IGaiaPackageManager.Stub {
	static final String TAG                 = GaiaConstants.getTagForClass(PackageManagerService.class);
	/**
	 * Sorts best-first: higher priority, then higher preferredOrder, then default filters, then
	 * higher match. For example, priorities 5 and 0 put the 5 first. With equal priority,
	 * preferredOrder 2 beats 1. It returns 0 only when all four keys are equal, so
	 * Collections.sort, being stable, keeps such entries in their incoming order.
	 */
	final static         Comparator<ResolveInfo> RESOLVE_PRIORITY_COMPARATOR = new Comparator<ResolveInfo>() {
		@Override
		public int compare(ResolveInfo r1, ResolveInfo r2) {
			int v1 = r1.priority;
			int v2 = r2.priority;
			if (v1 != v2) {
				return (v1 > v2) ? -1 : 1;
			}
			v1 = r1.preferredOrder;
			v2 = r2.preferredOrder;
			if (v1 != v2) {
				return (v1 > v2) ? -1 : 1;
			}
			if (r1.isDefault != r2.isDefault) {
				return r1.isDefault ? -1 : 1;
			}
			v1 = r1.match;
			v2 = r2.match;
			if (v1 != v2) {
				return (v1 > v2) ? -1 : 1;
			}
			return 0;
		}
	};
	/**
	 * Empty until systemReady stores the instance, so getInstance returns null before that call.
	 */
	private static final AtomicReference<PackageManagerService> INSTANCE         = new AtomicReference<>();
	/**
	 * Orders providers by descending initOrder: an input of [0, 10, -1] sorts to [10, 0, -1], so
	 * queryContentProviders lists higher initOrder first.
	 */
	private static final Comparator<ProviderInfo> PROVIDER_INIT_ORDER_COMPARATOR = new Comparator<ProviderInfo>() {
		@Override
		public int compare(ProviderInfo p1, ProviderInfo p2) {
			final int v1 = p1.initOrder;
			final int v2 = p2.initOrder;
			return v1 > v2 ? -1 : (v1 < v2 ? 1 : 0);
		}
	};
	/**
	 * Base names of generated library archives, filled by the static block from the storage
	 * directory and later by addSharedLibrary.
	 */
	private static Set<String>          sGenSharedLibraries = new HashSet<>();
	/**
	 * Maps a library name to a path. After the static block it holds either the reflected platform
	 * map, the SystemConfigG map, or an empty map if both reads failed.
	 */
	private static Map<String, String>  sSystemSharedLibraries;

	static {

		// The reflective route is tried only when both reflected handles are present; otherwise
		// the map stays null and the SystemConfigG fallback below runs.
		if ( SystemConfigN.G.getInstance != null && SystemConfigN.G.getSharedLibraries != null ) {
			// Work with AOSP
			// Fetch from SystemConfig
			try {
				sSystemSharedLibraries = SystemConfigN.G.getSharedLibraries.call(SystemConfigN.G.getInstance.call());
				// Recent releases map a name to a library entry rather than to its path: read the files then.
				for ( Object path : sSystemSharedLibraries.values() ) {
					// The loop reads values as Object because the reflected map's value type is
					// not checked. A single non-String value discards the whole map, so the
					// fallback is used instead.
					if ( !(path instanceof String) ) { sSystemSharedLibraries = null; break; }
				}
			} catch ( Exception e ) {
				// Any failure in the reflective calls also falls back, rather than leaving a
				// partly read map.
				sSystemSharedLibraries = null;
				Logger.debug(TAG,"load SystemConfig.mSharedLibraries failed: " + e.getMessage());
			}
		}

		// Reached when reflection was unavailable, threw, or returned entries that are not paths.
		if ( sSystemSharedLibraries == null ) {

			try {
				sSystemSharedLibraries = SystemConfigG.getInstance().getSharedLibraries();
			} catch ( Exception e ) {
				// An empty map keeps getSystemSharedLibrary from failing; unknown names then
				// simply yield null.
				sSystemSharedLibraries = new HashMap<>();
				Logger.warn(TAG,"load SystemConfigG.mSharedLibraries failed: " + e.getMessage(),e);
			}
		}
		Logger.verboseFormat(TAG, "systemSharedLibraries: %s", sSystemSharedLibraries);

		// Generated shared libraries are the .zip files in the shared library directory
		if ( StoragePaths.getSharedLibraryDir().exists() ) {
			// Only regular files count. For example, "foo.zip" registers "foo", while "foo.jar"
			// and any subdirectory are ignored.
			for ( File f : StoragePaths.getSharedLibraryDir().listFiles() ) {
				if ( f.isDirectory() )
					continue;
				String fn = f.getName();
				if ( fn.endsWith(".zip") ) {
					// Cuts off the four characters of ".zip", so the stored name matches what
					// getSharedLibraryPath is later asked for.
					sGenSharedLibraries.add(fn.substring(0, fn.length() - 4));
				}
			}
		}
		Logger.verboseFormat(TAG, "genSharedLibraries: %s", sGenSharedLibraries);
	}

	/**
	 * Holds activities only; its component map is read directly by getActivityInfo and
	 * activitySupportsIntent.
	 */
	private final ActivityIntentResolver mActivityResolver               = new ActivityIntentResolver();
	private final ServiceIntentResolver  mServiceResolver                = new ServiceIntentResolver();
	/**
	 * Receivers use the activity resolver type too, but they are added with type "receiver", so
	 * their filter priorities are not clamped to 0.
	 */
	private final ActivityIntentResolver mReceiverResolver               = new ActivityIntentResolver();
	/**
	 * Null below KitKat (API 19). Registration and removal guard on SDK_INT >= 19 before touching
	 * it.
	 */
	private final ProviderIntentResolver mProviderResolver               = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new ProviderIntentResolver()
			: null;
	private final List<Provider>   mProviders                            = new ArrayList<Provider>();
	/**
	 * Receivers in registration order; queryReceivers walks this list, so its output follows
	 * install order.
	 */
	private final List<Activity> mOrderedReceivers                       = new ArrayList<Activity>();
	private final HashMap<ComponentName, Provider>      mProvidersByComponent   = new HashMap<ComponentName, Provider>();
	private final HashMap<String, Permission>           mPermissions            = new HashMap<String, Permission>();
	private final HashMap<String, PermissionGroup>      mPermissionGroups       = new HashMap<String, PermissionGroup>();
	// providers indexed by authority
	private final HashMap<String, Provider>             mProvidersByAuthority   = new HashMap<String, Provider>();
	/**
	 * Holds package data and also serves as the lock most queries take before reading the maps
	 * above.
	 */
	private final PackageCache mPackageStore    = PackageCache.getInstance();
	/**
	 * Set once in the constructor from the host package manager; it is null if the host resolves
	 * nothing for that activity.
	 */
	private final ResolveInfo mHiderResolveInfo;


	/**
	 * Builds the instance and constructs a UserManager with it before publishing it to INSTANCE,
	 * so getInstance returns null until this finishes. A second call replaces the published
	 * instance.
	 */
	public static void systemReady() {
		PackageManagerService pm = new PackageManagerService();
		Logger.trace(TAG, "systemReady GaiaPackageManagerService instance:", pm);
		new UserManager(ClientContext.get().getContext(),pm,new char[0],pm.mPackageStore);
		INSTANCE.set(pm);

	}

	public static PackageManagerService getInstance() {
		return INSTANCE.get();
	}

	/**
	 * Returns null for any name the system config did not list.
	 */
	public static String getSystemSharedLibrary(String libName) {
		return sSystemSharedLibraries.get(libName);
	}

	/**
	 * A generated library wins over a system one of the same name: if "foo" is in both, this
	 * returns the canonical path of the generated file. If canonicalization throws, it falls back
	 * to the system entry.
	 */
	public static String getSharedLibraryPath(String libName) {
		if(sGenSharedLibraries.contains(libName)) {
			try {
				return StoragePaths.getSharedLibraryFile(libName).getCanonicalPath();
			} catch ( IOException e ) {
				Logger.trace(TAG,e);
			}
		}
		return getSystemSharedLibrary(libName);
	}

	/**
	 * Only records the name; whether the file exists is checked nowhere here, so a later
	 * getSharedLibraryPath may point at a missing file.
	 */
	public static void addSharedLibrary(String libName) {
		sGenSharedLibraries.add(libName);
	}

	/**
	 * Requires ClientContext to be ready, since the host package manager is asked to resolve the
	 * fixed resolver activity.
	 */
	public PackageManagerService() {

		Intent intent = new Intent();
		intent.setClassName(
				"com.app.calculator.vault.hider",
				GaiaConstants.RESOLVER_ACTIVITY_NAME);

		mHiderResolveInfo = ClientContext.get().getHostPackageManager().resolveActivity(intent,0);
	}

	//region functions for managing components

	// Add components of 'pkg' to cache
	void registerPackageComponents(PackageG pkg) {
		// Registers each component kind in turn; it does not lock, and it can be called for any
		// PackageG, including one not yet stored in the cache.
		Logger.infoFormat(TAG, "Hooked PMS: register components(a%d,s%d,r%d,p%d,%d,%d) of app(%s)",
				pkg.activities.size(),
				pkg.services.size(),
				pkg.receivers.size(),
				pkg.providers.size(),
				pkg.permissions.size(),
				pkg.permissionGroups.size(),
				pkg.packageName);
		final int N = pkg.activities.size();
		Activity activity;
		for ( int i = 0 ; i < N ; i++ ) {
			activity = pkg.activities.get(i);
			// Defaults the process name to the package name. queryContentProviders and
			// queryReceivers call processName.equals, and that needs a non-null value.
			if ( activity.info.processName == null ) {
				activity.info.processName = activity.info.packageName;
			}
			// Passing "activity" makes addActivity clamp positive filter priorities to 0.
			mActivityResolver.addActivity(activity, "activity");
		}

		final int NS = pkg.services.size();
		Service s;
		for ( int j = 0 ; j < NS ; j++ ) {
			s = pkg.services.get(j);
			if ( s.info.processName == null ) {
				s.info.processName = s.info.packageName;
			}
			mServiceResolver.addService(s);
		}

		final int NR = pkg.receivers.size();
		for ( int k = 0 ; k < NR ; k++ ) {
			activity = pkg.receivers.get(k);
			if ( activity.info.processName == null ) {
				activity.info.processName = activity.info.packageName;
			}
			mReceiverResolver.addActivity(activity, "receiver");
			// Also kept in the ordered list that queryReceivers walks, besides the resolver.
			mOrderedReceivers.add(activity);
		}

		final int NPR = pkg.providers.size();
		Provider p;
		for ( int j = 0 ; j < NPR ; j++ ) {
			p = pkg.providers.get(j);
			if ( p.info.processName == null ) {
				p.info.processName = p.info.packageName;
			}
			// 19 is KitKat, the level at which mProviderResolver is created; below it only the
			// authority and component maps are filled.
			if ( Build.VERSION.SDK_INT >= 19 )
				mProviderResolver.addProvider(p);
			// The authority field may list several names joined by ';'. For example, "a;b" indexes
			// both "a" and "b" to this provider.
			for ( String name : p.info.authority.split(";") ) {
				if ( !mProvidersByAuthority.containsKey(name) ) {
					mProvidersByAuthority.put(name, p);
				}
			}
			// Unlike authorities, a later provider with the same component name replaces the
			// earlier entry.
			mProvidersByComponent.put(p.getComponentName(), p);
			mProviders.add(p);
		}

		final int NPERMS = pkg.permissions.size();
		Permission pe;
		for ( int i = 0 ; i < NPERMS ; i++ ) {
			pe = pkg.permissions.get(i);
			// Keyed by className, so a later package that declares the same permission name
			// replaces the earlier one.
			mPermissions.put(pe.className, pe);
		}

		final int NPERMGRPS = pkg.permissionGroups.size();
		PermissionGroup pg;
		for ( int i = 0 ; i < NPERMGRPS ; i++ ) {
			pg = pkg.permissionGroups.get(i);
			// Group entries follow the same rule: the last registered package wins per name.
			mPermissionGroups.put(pg.className, pg);
		}
	}


	/**
	 * Public entry that indexes a package's components; it does not store the package in
	 * PackageCache itself.
	 */
	public void addPackage(PackageG pkg) {
		registerPackageComponents(pkg);
	}

	/**
	 * Must run while the package is still in PackageCache, since removal reads the components from
	 * there.
	 */
	public void removePackage(String packageName) {
		removePackageComponents(packageName);
	}

	// Remove components of 'pkg' from cache
	void removePackageComponents(String packageName) {
		// An unknown package name returns quietly with nothing removed.
		PackageG pkg = mPackageStore.getPackage(packageName);
		if ( pkg == null )
			return;

		final int N = pkg.activities.size();
		// r is reused as the loop counter in every section below, and its final value is logged as
		// the count removed.
		int r = 0;
		for ( r = 0 ; r < N ; r++ ) {
			final Activity activity = pkg.activities.get(r);
			mActivityResolver.removeActivity(activity, "activity");
		}
		Logger.debug(TAG, "Hooked PMS: remove activities num: " + r);

		final int NS = pkg.services.size();
		for ( r = 0 ; r < NS ; r++ ) {
			final Service s = pkg.services.get(r);
			mServiceResolver.removeService(s);
		}
		Logger.debug(TAG, "Hooked PMS: remove services   num: " + r);

		final int NR = pkg.receivers.size();
		for ( r = 0 ; r < NR ; r++ ) {
			final Activity activity = pkg.receivers.get(r);
			mReceiverResolver.removeActivity(activity, "receiver");
			// List removal matches by equals and removes only the first occurrence; its result is
			// only logged.
			boolean rmbc = mOrderedReceivers.remove(activity);
			Logger.trace(TAG, "deletePackageLocked rmbc:", activity.className, " ", rmbc);
		}
		Logger.debug(TAG, "Hooked PMS: remove receivers  num: " + r);


		final int NPR = pkg.providers.size();
		Provider p;
		for ( r = 0 ; r < NPR ; r++ ) {
			p = pkg.providers.get(r);
			if ( Build.VERSION.SDK_INT >= 19 )
				mProviderResolver.removeProvider(p);
			// Drops every authority name the provider declared, splitting on ';' the same way as
			// registration.
			for ( String name : p.info.authority.split(";") ) {
				mProvidersByAuthority.remove(name);
			}
			mProvidersByComponent.remove(p.getComponentName());
			// Result is logged only; a provider not in the list changes nothing.
			boolean rmp = mProviders.remove(p);
			Logger.trace(TAG, "deletePackageLocked rmp:", p.className, " ", rmp);
		}
		Logger.debug(TAG, "Hooked PMS: remove providers  num: " + r);

		final int NPERMS = pkg.permissions.size();
		for ( r = 0 ; r < NPERMS ; r++ ) {
			Permission pe = pkg.permissions.get(r);
			mPermissions.remove(pe.className);
		}
		Logger.debug(TAG, "Hooked PMS: remove permission num: " + r);

		final int NPERMGRPS = pkg.permissionGroups.size();
		for ( r = 0 ; r < NPERMGRPS ; r++ ) {
			PermissionGroup pg = pkg.permissionGroups.get(r);
			mPermissionGroups.remove(pg.className);
		}
		Logger.debug(TAG, "Hooked PMS: remove permission group num: " + r);

	}

	//endregion

	@Override
	public List<String> getUsesLibraries(String s) {
		// Returns the package's own list object, or null when the package is unknown.
		synchronized ( mPackageStore ) {
			final PackageG ps = mPackageStore.getPackage(s);
			if ( ps != null )
				return ps.usesLibraries;
		}
		return null;
	}

	@Override
	public int checkPermission(String permName, String pkgName, int uid) {
		// The checks run in a fixed order: the deny filter first, then the always-grant filter,
		// then a prefix grant, then the real system. A name both denied and granted by
		// ClientFilter is therefore denied.
		Logger.debug(TAG, "PMS-checkPermission permName=" + permName+", pkgName="+pkgName+", userId="+uid);

		if( ClientFilter.isDeniedPermission(permName) ) {
			return PackageManager.PERMISSION_DENIED;
		}

		if( ClientFilter.isAlwaysGrantedPermission(permName)) {
			return PackageManager.PERMISSION_GRANTED;
		}

		// Any name with this prefix is granted without asking the system, unless the deny filter
		// matched first.
		if( permName.startsWith("com.google") ) {
			return PackageManager.PERMISSION_GRANTED;
		}

		// Otherwise ask the system on behalf of the host package
		int result = ClientContext.get().getContext().getPackageManager()
				.checkPermission(permName, ClientContext.get().getHostPackageName());
		// The final answer is the host package's permission state, so pkgName and uid affect only
		// logging.
		Logger.debug(TAG, "PMS-checkPermission with hostPkg by system: "
				+ result);
		return result;
	}

	@Override
	public PackageInfo getPackageInfo(String packageName, int flags, int userId) {

		// An unknown user throws SecurityException before any lookup.
		enforceValidUser(userId);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(packageName);
			if ( ps != null ) {
				// The flags are widened inside generatePackageInfo, so this method passes them
				// through as given.
				return generatePackageInfo(ps, ps.mPackageSettingG, flags, userId);
			}
		}
		Logger.errorFormat(TAG, "getPackageInfo null for pkg(%s) userId(%d)", packageName, userId);
		return null;
	}

	private PackageInfo generatePackageInfo(PackageG ps,PackageSettingG packageSetting, int flags, int userId) {
		// Widening happens here, so every caller, including getInstalledPackages, gets the
		// direct-boot flags.
		flags = applyCompatFlags(flags);
		// Builds the info from the package, its first-install and last-update times, and this
		// user's state.
		PackageInfo pi = PackageParserG.generatePackageInfo(ps,flags,packageSetting.firstInstallTime,packageSetting.lastUpdateTime,packageSetting.readUserState(userId),userId);
		if ( pi != null ) {
			return pi;
		}
		Logger.errorFormat(TAG, "generatePackageInfo null for pkg(%s) userId(%d)", ps.packageName, userId);
		return null;
	}

	// On N and above, match both direct-boot aware and unaware components unless the caller chose one
	private int applyCompatFlags(int flags) {
		// Below N the flags pass through unchanged. On N and later, flags of 0 gain both
		// direct-boot bits, while flags that already hold either bit are left alone. Applying it
		// twice gives the same result, so nested callers are unaffected.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) return flags;

		final int directBootFlags = PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
		if((flags & directBootFlags)==0) {
			return flags | directBootFlags;
		}
		return flags;
	}

	private void enforceValidUser(int userId) {
		// Every method that calls this rejects users UserManager does not know, throwing before
		// any package data is read.
		if ( !UserManager.getInstance().exists(userId) ) {
			throw new SecurityException("Invalid userId " + userId);
		}
	}

	/**
	 * Returns false rather than throwing when the component's package is not in the cache.
	 */
	public boolean isComponentEnabled(ComponentInfo ci, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(ci.packageName);
			if ( ps == null ) {
				Logger.errorFormat(TAG, "return component not enabled: no PackageG(%s)", ci.packageName);
				return false;
			}
			return ps.mPackageSettingG.isEnabledLPr(ps, ci, flags, userId);
		}
	}

	@Override
	public ActivityInfo getActivityInfo(ComponentName name, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(name.getPackageName());
			if ( ps == null ) {
				Logger.errorFormat(TAG, "getActivityInfo null for component(%s) userId(%d): no PackageG", name, userId);
				return null;
			}
			PackageSettingG packageSetting = ps.mPackageSettingG;
			// Reads the resolver's component map directly, so only activities registered through
			// addActivity with type "activity" are found here; receivers are not.
			Activity activity = mActivityResolver.mActivitiesByComponent.get(name);
			if ( activity == null ) {
				Logger.errorFormat(TAG, "getActivityInfo null for component(%s) userId(%d): no component", name, userId);
				return null;
			}
			if ( !packageSetting.isEnabledLPr(activity, flags, userId) ) {
				Logger.errorFormat(TAG, "getActivityInfo null for component(%s) userId(%d): component disabled", name, userId);
				return null;
			}
			// The generated info reflects this user's state, and it is then adjusted per user
			// before being returned.
			ActivityInfo ai = PackageParserG.generateActivityInfo(activity,flags,packageSetting.readUserState(userId),userId);
			ComponentFixer.fixComponentInfo(packageSetting,ai,userId);
			return ai;
		}
	}

	/**
	 * matching component with intent
	 *
	 * @param name
	 * @param resolvedType
	 * @return
	 */
	@Override
	public boolean activitySupportsIntent(ComponentName name, Intent intent, String resolvedType) {
		// No user validation happens here. It is true if any of the activity's filters matches,
		// since IntentFilter.match returns a negative value on mismatch, and false for unknown
		// components.
		synchronized ( mPackageStore ) {
			final Activity activity = mActivityResolver.mActivitiesByComponent.get(name);
			if ( activity == null ) {
				return false;
			}
			for ( int m = 0 ; m < activity.intents.size() ; m++ ) {
				IntentFilter f = activity.intents.get(m).filter;
				// The intent's own fields are used for everything except the type, which comes
				// from the caller's resolvedType.
				int match = f.match(intent.getAction(), resolvedType,
						intent.getScheme(), intent.getData(), intent.getCategories(), TAG);
				if (match >= 0) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public ActivityInfo getReceiverInfo(ComponentName name, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(name.getPackageName());
			if ( ps == null ) {
				Logger.errorFormat(TAG, "getReceiverInfo null for component(%s) userId(%d): no PackageG", name, userId);
				return null;
			}
			PackageSettingG packageSetting = ps.mPackageSettingG;
			Activity activity = mReceiverResolver.mActivitiesByComponent.get(name);
			if ( activity == null ) {
				Logger.errorFormat(TAG, "getReceiverInfo null for component(%s) userId(%d): no component", name, userId);
				return null;
			}
			if ( !packageSetting.isEnabledLPr(activity, flags, userId) ) {
				Logger.errorFormat(TAG, "getReceiverInfo null for component(%s) userId(%d): component disabled", name, userId);
				return null;
			}

			ActivityInfo ai = PackageParserG.generateActivityInfo(activity,flags,packageSetting.readUserState(userId),userId);
			ComponentFixer.fixComponentInfo(packageSetting, ai, userId);
			return ai;
		}
	}

	@Override
	public ServiceInfo getServiceInfo(ComponentName name, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(name.getPackageName());
			if ( ps == null ) {
				Logger.errorFormat(TAG, "getServiceInfo null for component(%s) userId(%d): no PackageG", name, userId);
				return null;
			}
			PackageSettingG packageSetting = ps.mPackageSettingG;
			Service service = mServiceResolver.mServicesByComponent.get(name);
			if ( service == null ) {
				Logger.errorFormat(TAG, "getServiceInfo null for component(%s) userId(%d): no component", name, userId);
				return null;
			}
			if ( !packageSetting.isEnabledLPr(service, flags, userId) ) {
				Logger.errorFormat(TAG, "getServiceInfo null for component(%s) userId(%d): component disabled", name, userId);
				return null;
			}

			ServiceInfo si = PackageParserG.generateServiceInfo(service,flags,packageSetting.readUserState(userId),userId);
			ComponentFixer.fixComponentInfo(packageSetting,si,userId);
			return si;
		}
	}

	@Override
	public ProviderInfo getProviderInfo(ComponentName name, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(name.getPackageName());
			if ( ps == null ) {
				Logger.errorFormat(TAG, "getProviderInfo null for component(%s) userId(%d): no PackageG", name, userId);
				return null;
			}
			PackageSettingG packageSetting = ps.mPackageSettingG;
			Provider provider = mProvidersByComponent.get(name);
			if ( provider == null ) {
				Logger.errorFormat(TAG, "getProviderInfo null for component(%s) userId(%d): no component", name, userId);
				return null;
			}
			if ( !packageSetting.isEnabledLPr(provider, flags, userId) ) {
				Logger.errorFormat(TAG, "getProviderInfo null for component(%s) userId(%d): component disabled", name, userId);
				return null;
			}

			ProviderInfo pi = PackageParserG.generateProviderInfo(provider,flags,packageSetting.readUserState(userId),userId);
			ComponentFixer.fixComponentInfo(packageSetting,pi,userId);
			return pi;
		}
	}

	@Override
	public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) {
		// Picks one activity from the full query result using chooseBestResolveInfo.
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);

		List<ResolveInfo> query = queryIntentActivities(intent, resolvedType, flags,
				userId);
		return chooseBestResolveInfo(intent, resolvedType, flags, query);
	}

	private ResolveInfo chooseBestResolveInfo(Intent intent, String resolvedType,
											  int flags, List<ResolveInfo> query) {
		// Returns null for a null or empty list. A single entry is returned as is.
		if ( query != null ) {
			final int N = query.size();
			if ( N == 1 ) {
				return query.get(0);
			} else if ( N > 1 ) {
				// Because the resolver sorts results best-first, index 0 outranks index 1 unless
				// they tie.
				final ResolveInfo r0 = query.get(0);
				final ResolveInfo r1 = query.get(1);
				// The first activity wins unless the top two are equally ranked.
				if ( r0.priority != r1.priority
						|| r0.preferredOrder != r1.preferredOrder
						|| r0.isDefault != r1.isDefault ) {
					// For example, priorities 1 and 0, or equal priorities with preferredOrder 3
					// and 2, return the first entry at once.
					return query.get(0);
				}
				// On a full tie this returns null, so the first entry is still returned below.
				ResolveInfo ri = chooseResolveInfoFiltered(intent, resolvedType,
						flags, query, r0.priority);
				if ( ri != null ) {
					return ri;
				}
				return query.get(0);
			}
		}
		return null;
	}

	@Override
	public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		ComponentName comp = intent.getComponent();
		// getSelector exists from API 15 onward. With no explicit component, a selector takes the
		// intent's place for the rest of matching.
		if ( comp == null && Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			if ( intent.getSelector() != null ) {
				intent = intent.getSelector();
				comp = intent.getComponent();
			}
		}
		// A named component skips filter matching. The result has one entry, or none when
		// getActivityInfo returns null because the component is missing or disabled.
		if ( comp != null ) {
			final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
			final ActivityInfo ai = getActivityInfo(comp, flags, userId);
			if ( ai != null ) {
				final ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = ai;
				list.add(ri);
			}
			return list;
		}

		synchronized ( mPackageStore ) {
			String pkgName = intent.getPackage();
			if ( pkgName == null ) {
				// No package restriction, so every registered activity filter is searched.
				return mActivityResolver.queryActivitiesInternal(intent, resolvedType,  flags, userId);
			}
			PackageG pkg = mPackageStore.getPackage(pkgName);
			if ( pkg != null ) {
				// Restricted to the named package's activities; an unknown package yields an
				// immutable empty list.
				return mActivityResolver.queryActivitiesFromList(intent, resolvedType, flags, pkg.activities, userId);
			}
			return Collections.emptyList();
		}
	}

	@Override
	public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		ComponentName comp = intent.getComponent();
		if ( comp == null && Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if ( intent.getSelector() != null ) {
				intent = intent.getSelector();
				comp = intent.getComponent();
			}
		}
		if ( comp != null ) {
			final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
			final ActivityInfo ai = getReceiverInfo(comp, flags, userId);
			if ( ai != null ) {
				final ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = ai;
				list.add(ri);
			}
			return list;
		}


		synchronized ( mPackageStore ) {
			final String pkgName = intent.getPackage();
			if ( pkgName == null ) {
				return mReceiverResolver.queryActivitiesInternal(intent, resolvedType, flags, userId);
			}
			final PackageG pkg = mPackageStore.getPackage(pkgName);
			if ( pkg != null ) {
				return mReceiverResolver.queryActivitiesFromList(intent, resolvedType, flags, pkg.receivers, userId);
			}
			return Collections.emptyList();
		}
	}

	@Override
	public ResolveInfo resolveService(Intent intent, String resolvedType,  int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		// The flags are already widened; queryIntentServices widens them again, which changes
		// nothing.
		List<ResolveInfo> query = queryIntentServices(intent, resolvedType, flags, userId);
		if ( query != null ) {
			if ( query.size() >= 1 ) {
				return query.get(0);
			}
		}
		return null;
	}

	@Override
	public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		ComponentName comp = intent.getComponent();
		if ( comp == null && Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if ( intent.getSelector() != null ) {
				intent = intent.getSelector();
				comp = intent.getComponent();
			}
		}
		if ( comp != null ) {
			final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
			final ServiceInfo si = getServiceInfo(comp, flags, userId);
			if ( si != null ) {
				final ResolveInfo ri = new ResolveInfo();
				ri.serviceInfo = si;
				list.add(ri);
			}
			return list;
		}

		synchronized ( mPackageStore ) {
			String pkgName = intent.getPackage();
			if ( pkgName == null ) {
				return mServiceResolver.queryServicesInternal(intent, resolvedType, flags, userId);
			}
			PackageG pkg = mPackageStore.getPackage(pkgName);
			if ( pkg != null ) {
				return mServiceResolver.queryServicesFromList(intent, resolvedType, flags, pkg.services, userId);
			}
			return Collections.emptyList();
		}
	}

	@Override
	public void setComponentEnabledSetting(ComponentName componentName, int newState, final int flags, final int userId) {

		// The user is validated first; a bad state value then returns quietly without throwing or
		// broadcasting.
		enforceValidUser(userId);

		final String pkgName = componentName.getPackageName();
		final String className = componentName.getClassName();

		// DISABLED_USER and DISABLED_UNTIL_USED pass this check but reach the switch's default
		// case, which also returns without a change or a broadcast.
		if ( newState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
				&& newState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				&& newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				&& newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ) {
			Logger.debug(TAG, "Invalid new component. state= " + newState + " for packageName=" + pkgName
					+ "; className=" + className
					+ "; newState=" + newState
					+ "; flag=" + flags
					+ "; userId=" + userId);
			return;
		}

		Logger.debug(TAG, "setComponentEnabledSetting was call. state= " + newState + " for packageName=" + pkgName
				+ "; className=" + className
				+ "; newState=" + newState
				+ "; flag=" + flags
				+ "; userId=" + userId);

		// A guest calls from its own process, which may change only its own package's components.
		ProcessRecord caller = ServiceRecordRegistry.getInstance().getProcessByPid(GaiaCallerIdentity.getCallingPid());

		PackageG ps;
		PackageSettingG packageSetting;

		boolean ok = true;

		synchronized ( mPackageStore ) {
			ps = mPackageStore.getPackage(pkgName);
			packageSetting = ps != null ? ps.mPackageSettingG : null;
			if ( className != null ) {
				// We're dealing with a component level state change
				// First, verify that this is a valid class name.
				if ( ps == null || !ps.hasComponentClassName(className) ) {
					if ( ps != null && ps.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN ) {
						Logger.warn(TAG, "Component class " + className + " does not exist in " + pkgName);
					} else {
						Logger.warn(TAG, "Failed setComponentEnabledSetting: component class " + className + " does not exist in " + pkgName);
					}
					return;
				}
				// For example, a guest whose uid maps to app id 10 calling on a package with appId
				// 11 throws SecurityException.
				if ( caller != null && GaiaUserHandle.getVappId(caller.uid) != packageSetting.appId ) {
					throw new SecurityException("Process " + caller + " cannot change components of " + pkgName);
				}
				switch ( newState ) {
					case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
						// User states are persisted only when the setting changed successfully; a
						// false return clears ok and suppresses the broadcast.
						if(!packageSetting.enableComponentLPw(className, userId)) {
							ok = false;
						} else {
							PackageSettingsManager.getInstance().persistUserStates(pkgName);
						}
						break;
					case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
						if(!packageSetting.disableComponentLPw(className, userId)) {
							ok = false;
						} else {
							PackageSettingsManager.getInstance().persistUserStates(pkgName);
						}
						break;
					case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
						if(!packageSetting.restoreComponentLPw(className, userId)) {
							ok=false;
						} else {
							PackageSettingsManager.getInstance().persistUserStates(pkgName);
						}
						break;
					default:
						Logger.trace(TAG, "Invalid new component state: " + newState);
						return;
				}
			}
		}

		// Sent after leaving the lock, and only when the change succeeded.
		if(ok)
			sendPackageChangedBroadcast(pkgName,
					(flags&PackageManager.DONT_KILL_APP) != 0, componentName.flattenToString(), userId);
	}

	private void sendPackageChangedBroadcast(String pkgName,
											 boolean dontKillApp, String componentName, int userId) {
		if ( dontKillApp ) {
			Logger.errorFormat(
					TAG,"system will kill app for packageChanged broadcast: " + componentName);
		}
		Logger.debug(TAG, "Sending package changed: package=" + pkgName + " components=" + componentName);
		// EXTRA_UID carries the userId argument, and the target user is derived from that same
		// value.
		Bundle extras = new Bundle(4);
		extras.putString(Intent.EXTRA_CHANGED_COMPONENT_NAME, componentName);
		extras.putStringArray(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST, new String[]{componentName});
		extras.putBoolean(Intent.EXTRA_DONT_KILL_APP, dontKillApp);
		extras.putInt(Intent.EXTRA_UID, userId);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime.
		sendPackageBroadcast(Intent.ACTION_PACKAGE_CHANGED, pkgName, extras,
				Intent.FLAG_RECEIVER_REGISTERED_ONLY, null, null,
				new int[]{GaiaUserHandle.getVuserId(userId)});
	}

	@Override
	public int getComponentEnabledSetting(ComponentName componentName,  int userId) {

		// No user validation here. An unknown package throws IllegalArgumentException instead of
		// returning a default state.
		synchronized ( mPackageStore ) {
			PackageG ps = mPackageStore.getPackage(componentName.getPackageName());
			if ( ps == null ) {
				throw new IllegalArgumentException("Unknown component: " + componentName);
			}
			return ps.mPackageSettingG.getCurrentEnabledStateLPr(componentName.getClassName(), userId);
		}
	}

	public void sendPackageBroadcast(String action, String pkg, Bundle extra,
					   int flags, String targetPkg, IIntentReceiver finishedReceiver,
					   int[] userIds) {
		try {
			// A fresh intent is built for each user, with data "package:<pkg>" when pkg is
			// non-null, and sent as that user through GuestActivityManager.
			for (int userId : userIds) {
				final Intent intent = new Intent(action,
						pkg != null ? Uri.fromParts("package", pkg, null) : null);
				intent.addFlags(flags);
				if (extra != null) {
					intent.putExtras(extra);
				}
				if (targetPkg != null) {
					intent.setPackage(targetPkg);
				}
				int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
				if (uid > 0 && GaiaUserHandle.getVuserId(uid) != userId) {
					intent.putExtra(Intent.EXTRA_UID, uid);
				}
				GuestActivityManager.getInstance().sendBroadcastAsUser(intent,new GaiaUserHandle(userId));

			}
		} catch (Exception e) {

		}
	}


	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		ComponentName comp = intent.getComponent();
		if ( comp == null && Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			if ( intent.getSelector() != null ) {
				intent = intent.getSelector();
				comp = intent.getComponent();
			}
		}
		if ( comp != null ) {
			final List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
			final ProviderInfo pi = getProviderInfo(comp, flags, userId);
			if ( pi != null ) {
				final ResolveInfo ri = new ResolveInfo();
				ri.providerInfo = pi;
				list.add(ri);
			}
			return list;
		}

		synchronized ( mPackageStore ) {
			String pkgName = intent.getPackage();
			if ( pkgName == null ) {
				// Searches all registered provider filters when no package is named.
				return mProviderResolver.queryProviders(intent, resolvedType, flags, userId);
			}
			PackageG pkg = mPackageStore.getPackage(pkgName);
			if ( pkg != null ) {
				return mProviderResolver.queryProvidersFromList(intent, resolvedType, flags, pkg.providers, userId);
			}
			return Collections.emptyList();
		}
	}

	@Override
	public ParceledListSliceG<ProviderInfo> queryContentProviders(String processName, int gaiaUid, int flags) {
		// The user is derived from the guest uid, while the app id from the same uid limits
		// results when a process is named.
		final int userId = GaiaUserHandle.getVuserId(gaiaUid);
		enforceValidUser(userId);

		flags = applyCompatFlags(flags);
		ArrayList<ProviderInfo> finalList = new ArrayList<ProviderInfo>(3);
		synchronized ( mPackageStore ) {
			for ( Provider p : mProviders ) {
				final PackageSettingG ps = p.owner.mPackageSettingG;

				// With a null processName, every enabled provider of every package is listed.
				// Otherwise only providers of the caller's app running in that process are.
				if ( processName != null && (ps.appId != GaiaUserHandle.getVappId(gaiaUid)  || !p.info.processName.equals(processName)) )
					continue;

				if ( ps.isEnabledLPr(p, flags, userId) ) {
					ProviderInfo pi = PackageParserG.generateProviderInfo(p,flags,ps.readUserState(userId),userId);
					if ( ps.isEnabledLPr(p, flags, userId) ) {
						Logger.trace(TAG,"queryContentProviders ",p.className," initorder:",pi.initOrder);
						finalList.add(pi);
					}

				}
			}
		}

		if( !finalList.isEmpty() ) {
			//resolve ProviderInfo initOrder
			Collections.sort(finalList,PROVIDER_INIT_ORDER_COMPARATOR);
		}

		for(ProviderInfo ti:finalList) {
			Logger.trace("queryContentProviders ",ti.authority," order:",ti.initOrder);
		}

		// Wrapped in a ParceledListSliceG for the binder reply.
		return new ParceledListSliceG<ProviderInfo>(finalList);
	}


	@Override
	public List<ReceiverInfo> queryReceivers(String processName, int gaiaUid, int flags) {
		// Filters by caller app and process name exactly as queryContentProviders does.
		final int userId = GaiaUserHandle.getVuserId(gaiaUid);
		enforceValidUser(userId);

		flags = applyCompatFlags(flags);
		ArrayList<ReceiverInfo> finalList = new ArrayList<ReceiverInfo>(3);
		Logger.debug(TAG,"queryBroadcastReceivers orderedReceiverList:"+mOrderedReceivers.size());
		synchronized ( mPackageStore ) {
			for ( Activity r : mOrderedReceivers ) {
				final PackageSettingG ps = r.owner.mPackageSettingG;

				if ( processName != null && (ps.appId != GaiaUserHandle.getVappId(gaiaUid) || !r.info.processName.equals(processName)) )
					continue;

				ComponentName componentName = r.getComponentName();
				List<IntentFilter> intents = new ArrayList<IntentFilter>();
				IntentFilter i_r;
				for ( ActivityIntentInfo i_i : r.intents ) {

					// Only filters ClientFilter allows are copied into new IntentFilter objects,
					// so callers never hold the indexed ones.
					if ( ClientFilter.isFilterAllowed(i_i.filter) ) {
						i_r = new IntentFilter(i_i.filter);
						intents.add(i_r);
					}
				}

				// A receiver left with no allowed filters is omitted entirely; one with at least
				// one appears with its permission.
				if ( intents.size() > 0 ) {
					finalList.add(new ReceiverInfo(
							componentName,
							intents.toArray(new IntentFilter[intents.size()]),
							r.info.permission));

				}
			}
		}

		for(ReceiverInfo ti:finalList) {
			Logger.trace("queryIntentReceivers ",ti.component.getClassName()," filters:",ti.filters);
		}
		return finalList;
	}

	@Override
	public ParceledListSliceG<PackageInfo> getInstalledPackages(int flags, int userId) {
		enforceValidUser(userId);

		// The list is sized from the current package count; generatePackageInfo widens the flags
		// per package.
		final List<PackageInfo> list = new ArrayList<PackageInfo>(mPackageStore.getPackageCount());

		synchronized ( mPackageStore ) {
			for ( PackageG p : mPackageStore.getAllPackages() ) {
				PackageInfo pi = generatePackageInfo(p, p.mPackageSettingG, flags, userId);
				// Packages whose info cannot be built are skipped rather than added as null.
				if ( pi != null )
					list.add(pi);
			}
		}

		return new ParceledListSliceG<PackageInfo>(list);
	}

	@Override
	public ParceledListSliceG<ApplicationInfo> getInstalledApplications(int flags, int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		final List<ApplicationInfo> list = new ArrayList<ApplicationInfo>(mPackageStore.getPackageCount());
		synchronized ( mPackageStore ) {
			for ( PackageG p : mPackageStore.getAllPackages() ) {

				PackageSettingG ps = p.mPackageSettingG;

				// Unlike getInstalledPackages, this adds each result without a null check.
				ApplicationInfo ai = PackageParserG.generateApplicationInfo(p,flags,ps.readUserState(userId),userId);
				list.add(ai);
			}
		}
		return new ParceledListSliceG<ApplicationInfo>(list);
	}

	@Override
	public PermissionInfo getPermissionInfo(String name, int flags) {
		synchronized ( mPackageStore ) {
			final Permission pi = mPermissions.get(name);
			if ( pi != null ) {
				// Returns a copy, so callers cannot change the stored permission info.
				return new PermissionInfo(pi.info);
			}
		}

		return null;
	}

	@Override
	public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) {
		// Always throws IllegalStateException, whatever the arguments.
		throw new IllegalStateException("queryPermissionsByGroup unimplemented");
	}


	@Override
	public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
		synchronized ( mPackageStore ) {
			final PermissionGroup pg = mPermissionGroups.get(name);
			if ( pg != null ) {
				// Also returns a copy; an unknown group name yields null.
				return new PermissionGroupInfo(pg.info);
			}
		}
		return null;
	}

	@Override
	public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
		synchronized ( mPackageStore ) {
			int num = mPermissionGroups.size();
			final List<PermissionGroupInfo> out =new ArrayList<PermissionGroupInfo>(num);
			// Order follows HashMap iteration and is not fixed.
			for ( PermissionGroup pg : mPermissionGroups.values()) {
				out.add(new PermissionGroupInfo(pg.info));
			}
			return out;
		}

	}

	@Override
	public ProviderInfo resolveContentProvider(String external, int flags,int userId) {
		enforceValidUser(userId);
		flags = applyCompatFlags(flags);
		synchronized ( mPackageStore ) {
			// The lookup uses a single authority name, as split during registration; a provider
			// without an owner package counts as missing.
			final Provider pi = mProvidersByAuthority.get(external);
			if ( pi == null || pi.owner == null ) {
				Logger.errorFormat(TAG, "resolveContentProvider null for auth(%s) userId(%d): no provider or its owner", external, userId);
				return null;
			}
			final PackageSettingG ps = pi.owner.mPackageSettingG;

			// A provider disabled for this user returns null even though its authority is indexed.
			boolean enabled = ps.isEnabledLPr(pi, flags, userId);

			if ( !enabled ) {
				Logger.errorFormat(TAG, "resolveContentProvider null for auth(%s) userId(%d): component disabled", external, userId);
				return null;
			}

			ProviderInfo pinfo = PackageParserG.generateProviderInfo(pi,flags,ps.readUserState(userId),userId);
			ComponentFixer.fixComponentInfo(ps,pinfo,userId);
			return pinfo;
		}
	}

	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags,final int userId) {

		enforceValidUser(userId);
		flags = applyCompatFlags(flags);

		synchronized ( mPackageStore ) {
			final PackageG ps = mPackageStore.getPackage(packageName);
			if ( ps == null ) {
				Logger.errorFormat(TAG, "getApplicationInfo null for pkg(%s) userId(%d): no PackageG", packageName, userId);
				return null;
			}

			return PackageParserG.generateApplicationInfo(ps,flags,ps.mPackageSettingG.readUserState(userId),userId);
		}
	}

	@Override
	public String[] getPackagesForUid(int uid) {
		int userId = GaiaUserHandle.getVuserId(uid);
		enforceValidUser(userId);
		// Locks on this rather than the cache. It collects every package whose uid for the
		// caller's user equals uid, so packages that share an appId all appear.
		synchronized (this) {
			List<String> list = new ArrayList<String>(2);
			for ( PackageG pkg : mPackageStore.getAllPackages() ) {
				if ( GaiaUserHandle.getVuid(userId, pkg.mPackageSettingG.appId) == uid ) {
					list.add(pkg.packageName);
				}
			}
			return list.toArray(new String[list.size()]);
		}
	}

	@Override
	public int getPackageUid(String pkgName, int userId) {
		enforceValidUser(userId);
		synchronized (mPackageStore) {
			PackageG p = mPackageStore.getPackage(pkgName);
			if (p != null) {
				// The uid combines the requested user with the package's appId; -1 marks an
				// unknown package.
				return GaiaUserHandle.getVuid(userId, p.mPackageSettingG.appId);
			}
		}
		return -1;
	}

	@Override
	public String getNameForUid(int uid) {
		// Only the app id part of the uid is matched. The first package with that appId returned
		// by getAllPackages wins, even if others share it.
		final int appId = GaiaUserHandle.getVappId(uid);
		synchronized ( mPackageStore ) {

			for ( PackageG p : mPackageStore.getAllPackages() ) {
				PackageSettingG ps = p.mPackageSettingG;
				if ( ps.appId == appId ) {
					return ps.packageName;
				}
			}

		}
		Logger.errorFormat(TAG, "getNameForUid null for uid(%d): no package match", uid);
		return null;
	}

	@Override
	public List<String> getSharedUserPackages(String packageName) {

		synchronized ( mPackageStore ) {
			PackageG me = mPackageStore.getPackage(packageName);
			if ( me == null )
			{
				// An unknown package and a package with no shared user id both return an immutable
				// empty list.
				return Collections.emptyList();
			}

			if( me.mSharedUserId == null )
			{
				return Collections.emptyList();
			}

			ArrayList<String> lists =new ArrayList<>();
			for ( PackageG t : mPackageStore.getAllPackages() ) {
				// The queried package matches its own id, so it is always part of a non-empty
				// result.
				if( TextUtils.equals( t.mSharedUserId, me.mSharedUserId ) ) {
					lists.add(t.packageName);
				}
			}

			return lists;
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		try
		{
			// Prints any throwable from dispatch and then rethrows it, so binder error handling
			// stays the same.
			return super.onTransact(code,data,reply,flags);
		} catch ( Throwable ex )
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public IGaiaPackageInstaller getPackageInstaller() {
		// Hands out the installer service singleton.
		return PackageInstallerService.getInstance();
	}

	
	/**
	 * Initialize any parameter for the specific vuser,
	 * @param userId
     */
	void initUserState(int userId, File dexDir) {
		// getUserState is called on every package only for its effect on the setting, and the
		// result is discarded; dexDir is not read.
		for ( PackageG pkg : mPackageStore.getAllPackages() ) {
			pkg.mPackageSettingG.getUserState(userId);
		}
	}


	void removeUserState(int userId) {
		// Removes the given user from each package's setting.
		for ( PackageG pkg : mPackageStore.getAllPackages() ) {
			pkg.mPackageSettingG.removeUser(userId);
		}
	}

	// Preferred activities are not supported, so no choice is made here.
	private ResolveInfo chooseResolveInfoFiltered(Intent intent, String resolvedType,
												  int flags, List<ResolveInfo> query, int priority) {
		// Always null, so chooseBestResolveInfo returns the first entry on ties.
		return null;
	}

	//region Intent solver

	private final class ServiceIntentResolver extends IntentResolver<ServiceIntentInfo,ResolveInfo> {

		/**
		 * Lets getServiceInfo look services up by component without matching filters.
		 */
		private final HashMap<ComponentName,Service> mServicesByComponent
				= new HashMap<ComponentName,Service>();
		/**
		 * Set by each query entry before matching and read in newResult. Callers in the outer
		 * class hold the PackageCache lock, so queries do not overlap.
		 */
		private int mFlags;

		@Override
		public List<ResolveInfo> queryIntent(Intent intent, String resolvedType, boolean defaultOnly, int userId) {
			// Only MATCH_DEFAULT_ONLY survives here. Other flags, such as GET_RESOLVED_FILTER, are
			// dropped for results built through this path.
			mFlags = defaultOnly ? PackageManager.MATCH_DEFAULT_ONLY : 0;
			return super.queryIntent(intent, resolvedType, defaultOnly,userId);
		}

		public List<ResolveInfo> queryServicesInternal(Intent intent, String resolvedType,
				int flags,int userId) {
			mFlags = flags;
			return super.queryIntent(intent, resolvedType,
					(flags & PackageManager.MATCH_DEFAULT_ONLY) != 0
							? true : false,userId);
		}

		public List<ResolveInfo> queryServicesFromList(Intent intent, String resolvedType,
				int flags, ArrayList<Service> list, int userId) {
			if ( list == null ) {
				return null;
			}

			mFlags = flags;
			final boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;


			final int userListSize = (list).size();
			// Services without filters contribute nothing, so they can only be reached by an
			// explicit component.
			ArrayList<ServiceIntentInfo[]> listCut = new ArrayList<ServiceIntentInfo[]>(userListSize);
			for (int i=0; i<userListSize; i++) {
				Service p = list.get(i);
				final ArrayList<ServiceIntentInfo> intentFilters = p.intents;
				if (intentFilters != null && intentFilters.size() > 0) {
					ServiceIntentInfo[] array2 = new ServiceIntentInfo[intentFilters.size()];
					intentFilters.toArray(array2);
					listCut.add(array2);
				}
			}
			// Returns null when list is null; otherwise matching covers only the collected filter
			// arrays.
			return super.queryIntentFromList(intent, resolvedType, defaultOnly, listCut, userId);
		}
		
		public final void addService(Service s) {
			// Indexes the service and adds each of its filters.
			mServicesByComponent.put(s.getComponentName(), s);
			for (int j=0; j<s.intents.size(); j++) {
				addFilter((s.intents.get(j)));
			}
		}

		public final void removeService(Service s) {
			mServicesByComponent.remove(s.getComponentName());

			for (int j=0; j<s.intents.size(); j++) {
				removeFilter((s.intents.get(j)));
			}
		}

		@Override
		protected boolean allowFilterResult(ServiceIntentInfo inf, List<ResolveInfo> dest) {

			final ServiceInfo serviceInfo = inf.service.info;

			// Rejects a filter when dest already holds a result for the same service class and
			// package. A service matched by two filters thus appears once, with the first match.
			for (int i=dest.size()-1; i>=0; i--) {
				ResolveInfo riRemove = dest.get(i);
				final ServiceInfo ai = riRemove.serviceInfo;

				if (ObjectUtils.equal(ai.name, serviceInfo.name)
						&& ObjectUtils.equal(ai.packageName, serviceInfo.packageName)) {
					return false;
				}


			}
			return true;
		}

		@Override
		protected ServiceIntentInfo[] newArray(int size) {
			return new ServiceIntentInfo[size];
		}

		@Override
		protected boolean isPackageForFilter(String metaData, ServiceIntentInfo info) {
			// The package restriction matches the owning package's name.
			return metaData.equals(info.service.owner.packageName);
		}

		@Override
		protected boolean isFilterStopped(ServiceIntentInfo filter) {
			// No filter is ever treated as belonging to a stopped package.
			return false;
		}

		@Override
		protected ResolveInfo newResult(ServiceIntentInfo info, int match, int userId) {
			final Service service = info.service;

			final PackageSettingG ps = service.owner.mPackageSettingG;
			// Built with the flags saved for this query and the owner's state for this user; a
			// null info produces no result.
			final ServiceInfo si = PackageParserG.generateServiceInfo(service,  mFlags, ps.readUserState(userId),userId);
			if (si == null) {
				return null;
			}
			final ResolveInfo res = new ResolveInfo();
			res.serviceInfo = si;
			// The matched filter is exposed only when the caller asked for GET_RESOLVED_FILTER.
			if ((mFlags&PackageManager.GET_RESOLVED_FILTER) != 0) {
				res.filter = info.filter;
			}
			// These fields are what RESOLVE_PRIORITY_COMPARATOR ranks: filter priority, owner
			// preferredOrder, hasDefault and match quality.
			res.priority = info.filter.getPriority();
			res.preferredOrder = service.owner.mPreferredOrder;
			res.match = match;
			res.isDefault = info.hasDefault;
			res.labelRes = info.labelRes;
			res.nonLocalizedLabel = info.nonLocalizedLabel;
			res.icon = info.icon;
			return res;
		}

		@Override
		protected void dumpFilter(PrintWriter out, String prefix, ServiceIntentInfo info) {
		}

		@Override
		protected void sortResults(List<ResolveInfo> results) {
			// Puts results best-first, the order resolveService relies on when it takes index 0.
			Collections.sort(results, RESOLVE_PRIORITY_COMPARATOR);
		}

		@Override
		protected Object filterToLabel(ServiceIntentInfo info) {
			return info.service;
		}
		
		@Override
		protected void dumpFilterLabel(PrintWriter out, String prefix, Object label, int count) {
			
		}
	}

	private final class ActivityIntentResolver extends IntentResolver<ActivityIntentInfo,ResolveInfo> {

		/**
		 * Per-resolver index. Activities and receivers each have their own resolver, so a
		 * component is found only in the one it was added to.
		 */
		private final HashMap<ComponentName,Activity> mActivitiesByComponent =
				new HashMap<ComponentName,Activity>();
		/**
		 * Same role as the service resolver's flags: written per query and read by newResult under
		 * the caller's PackageCache lock.
		 */
		private int mFlags;

		@Override
		public List<ResolveInfo> queryIntent(Intent intent, String resolvedType, boolean defaultOnly,int userId) {
			// As in the service resolver, only MATCH_DEFAULT_ONLY is kept from the boolean.
			mFlags = defaultOnly ? PackageManager.MATCH_DEFAULT_ONLY : 0;
			return super.queryIntent(intent, resolvedType, defaultOnly, userId);
		}

		List<ResolveInfo> queryActivitiesInternal(Intent intent, String resolvedType, int flags,int userId) {
			mFlags = flags;
			return super.queryIntent(intent, resolvedType,
					(flags & PackageManager.MATCH_DEFAULT_ONLY) != 0,userId);
		}

		List<ResolveInfo> queryActivitiesFromList(Intent intent, String resolvedType,int flags,
				ArrayList<Activity> list,int userId) {
			if ( list == null ) {
				return null;
			}
			mFlags = flags;

			final boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;

			final int listSize = (list).size();
			// Only activities with at least one filter are searched; one without filters can only
			// be reached explicitly.
			ArrayList<ActivityIntentInfo[]> listCut = new ArrayList<ActivityIntentInfo[]>(listSize);
			for (int i=0; i<listSize; i++) {
				Activity p = list.get(i);
				ArrayList<ActivityIntentInfo> intentFilters = p.intents;
				if (intentFilters != null && intentFilters.size() > 0) {
					ActivityIntentInfo[] array = new ActivityIntentInfo[intentFilters.size()];
					intentFilters.toArray(array);
					listCut.add(array);
				}
			}
			return super.queryIntentFromList(intent, resolvedType, defaultOnly, listCut, userId);
		}

		public final void addActivity(Activity activity, String type) {

			// A later activity with the same component name replaces the earlier one in this map.
			mActivitiesByComponent.put(activity.getComponentName(), activity);
			final int NI = activity.intents.size();
			ActivityIntentInfo intent;
			for (int j = 0 ; j < NI ; j++) {
				intent = activity.intents.get(j);
				// For type "activity", a filter priority of, say, 100 is reset to 0 on the shared
				// filter object, so it ties with other activities. Receivers keep their declared
				// priorities.
				if (intent.filter.getPriority() > 0 && "activity".equals(type)) {
					intent.filter.setPriority(0);
					Logger.warn(TAG, "Package " + activity.info.applicationInfo.packageName
							+ " has activity " + activity.className
							+ " with priority > 0, forcing to 0");
				}
				addFilter((intent));
			}
		}

		public final void removeActivity(Activity activity, String type) {
			// Removes the component entry and every filter that addActivity added; clamped
			// priorities stay changed.
			mActivitiesByComponent.remove(activity.getComponentName());
			final int NI = activity.intents.size();
			ActivityIntentInfo intent;
			for (int j = 0 ; j < NI ; j++) {
				intent = activity.intents.get(j);
				removeFilter((intent));
			}
		}

		@Override
		protected boolean allowFilterResult(ActivityIntentInfo inf, List<ResolveInfo> dest) {
			final ActivityInfo activityInfo = inf.activity.info;

			// Keeps one result per activity class and package. Later matching filters of the same
			// activity are rejected.
			for (int i=dest.size()-1; i>=0; i--) {
				ResolveInfo riRemove = dest.get(i);
				final ActivityInfo ai = riRemove.activityInfo;
				if (ObjectUtils.equal(ai.name, activityInfo.name)
						&& ObjectUtils.equal(ai.packageName, activityInfo.packageName)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected ActivityIntentInfo[] newArray(int size) {
			return new ActivityIntentInfo[size];
		}

		@Override
		protected boolean isPackageForFilter(String metaData, ActivityIntentInfo info) {
			// Compares the restricting package name with the activity owner's package.
			return metaData.equals(info.activity.owner.packageName);
		}

		@Override
		protected boolean isFilterStopped(ActivityIntentInfo filter) {
			// No activity filter is treated as belonging to a stopped package.
			return false;
		}

		@Override
		protected ResolveInfo newResult(ActivityIntentInfo info, int match, int userId) {
			final Activity activity = info.activity;
			final PackageSettingG ps = activity.owner.mPackageSettingG;
			// Uses the flags saved by the current query entry; a null info yields no result.
			final ActivityInfo ai = PackageParserG.generateActivityInfo(activity,  mFlags, ps.readUserState(userId),userId);
			if (ai == null) {
				return null;
			}
			final ResolveInfo res = new ResolveInfo();
			res.activityInfo = ai;
			// Without GET_RESOLVED_FILTER, the result carries no filter.
			if ((mFlags & PackageManager.GET_RESOLVED_FILTER) != 0) {
				res.filter = info.filter;
			}
			res.priority = info.filter.getPriority();
			// The owner's preferredOrder is the second ranking key after filter priority.
			res.preferredOrder = activity.owner.mPreferredOrder;
			res.match = match;
			res.isDefault = info.hasDefault;
			res.labelRes = info.labelRes;
			res.nonLocalizedLabel = info.nonLocalizedLabel;
			res.icon = info.icon;
			return res;
		}

		@Override
		protected void dumpFilter(PrintWriter out, String prefix, ActivityIntentInfo info) {
		}

		@Override
		protected void dumpFilterLabel(PrintWriter out, String prefix, Object label, int count) {
		
		}

		@Override
		protected void sortResults(List<ResolveInfo> results) {
			// Best-first order, which chooseBestResolveInfo relies on when comparing the first two
			// entries.
			Collections.sort(results, RESOLVE_PRIORITY_COMPARATOR);
		}

		@Override
		protected Object filterToLabel(ActivityIntentInfo info) {
			return info.activity;
		}
	}

	//endregion

}
