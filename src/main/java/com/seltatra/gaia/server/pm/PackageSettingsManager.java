/*
 * At startup, loads the saved list of package settings, parses each package's APK again, attaches
 * its per-user states and registers it with the cache, the package manager service and the
 * broadcast dispatcher. Installing goes through the same registration, then writes the package
 * cache, the package's user states and the whole settings list. Saving builds the list from the
 * cache, so only registered packages are written. A package that fails to parse has its data
 * directories deleted. A read failure skips the package and keeps its data.
 */
package com.seltatra.gaia.server.pm;

import android.content.pm.PackageParser;
import android.os.Build;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.io.GFile;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.server.internal.BroadcastDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs load/save of package settings and per-user package states from disk.
 */
@SuppressWarnings("unchecked")
public class PackageSettingsManager {

    private static final String TAG = GaiaConstants.getTagForClass(PackageSettingsManager.class);

    private static PackageSettingsManager INSTANCE = new PackageSettingsManager();

    private final PackageSettingsSerializer settingsSerializer;
    private PackageCache packageCache;

    private PackageSettingsManager() {
        settingsSerializer = new PackageSettingsSerializer();
        packageCache = PackageCache.getInstance();
    }

    public static PackageSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the package's shared app directory, then its data directory under each user id the
     * user manager reports.
     */
    private void deletePackageData(PackageSettingG packageSettingG) {
        // 1. remove shared data
        FileUtils.deleteDir(StoragePaths.getAppDir(packageSettingG.packageName));
        // 2. remove user data
        int[] userIds = UserManager.getInstance().getUserIds();
        for (int userId : userIds) {
            FileUtils.deleteDir(StoragePaths.getUserAppDataDir(userId, packageSettingG.packageName));
        }
    }

    /**
     * A setting whose package cannot be parsed also has its data directories deleted, so the
     * package is dropped for good rather than retried on the next load. A read error or memory
     * shortage while parsing skips the package for this load and keeps its data.
     */
    private synchronized PackageG loadPackage(PackageSettingG packageSetting) {
        PackageG packageG;
        try {
            packageG = parsePackage(packageSetting);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
        if (packageG != null) {
            return packageG;
        }

        deletePackageData(packageSetting);
        return null;
    }

    /**
     * Returns null when a package that depends on a system app finds that app missing from the
     * device, or when parsing yields no package or one with no name. Otherwise it sets the APK's
     * permissions and returns the parsed package.
     */
    private PackageG parsePackage(PackageSettingG packageSetting) throws Exception {
        if (packageSetting.dependSystem) {
            if (!ClientContext.getInstance().isSystemAppInstalled(packageSetting.packageName)) {
                return null;
            }
        }

        GFile packageFile = StoragePaths.getPackageApk(packageSetting.packageName);

        PackageG packageG = null;
        // The parser's rejection of the package is treated the same as a null result; a read
        // error or any other throwable goes to the caller. The parser's exception carries an
        // IOException for a read error, but none where the APK itself cannot be opened, so the
        // APK is opened here to tell that case from a rejection.
        try {
            packageG = PackageParserG.parsePackage(packageSetting.packageName, packageFile);
        } catch (PackageParser.PackageParserException e) {
            if (e.getCause() instanceof IOException) {
                throw e;
            }
            // If the APK cannot be opened, FileNotFoundException escapes, and loadPackage keeps
            // the data. If it opens, the stream is closed at once and the package counts as
            // rejected.
            new FileInputStream(packageFile).close();
            e.printStackTrace();
        }
        if (packageG == null || packageG.packageName == null) {
            return null;
        }
        setFilePermissions(packageFile);

        return packageG;
    }

    private synchronized SparseArray<PackageUserStateG> loadUserStates(
        PackageSettingG packageSettingG) {
        UserStateStore store = new UserStateStore(packageSettingG.packageName);
        // The store's untyped result is cast to the int-keyed map of user states. Null means
        // nothing was saved.
        return (SparseArray<PackageUserStateG>) store.load();
    }


    /**
     * Does nothing below Lollipop or when the APK is a symlink. Otherwise it sets both the parent
     * directory and the file to 0755. Failures are only printed.
     */
    private void setFilePermissions(File packageFile) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return;

            if (!FileUtils.isSymlink(packageFile)) {
                FileUtils.chmod(packageFile.getParentFile().getAbsolutePath(), 0755); // -rwxr-xr-x
                FileUtils.chmod(packageFile.getAbsolutePath(), 0755);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the setting of every cached package and hands the whole list to the serializer in
     * one call.
     */
    public void saveSettings() {
        List<PackageSettingG> packageSettings = new ArrayList<>();
        for (PackageG packageG : packageCache.getAllPackages()) {
            packageSettings.add(packageG.mPackageSettingG);
        }
        settingsSerializer.save(packageSettings);
    }

    /**
     * Does nothing for a package not yet in the cache, so it must run after the package is
     * registered.
     */
    public void persistUserStates(String pkg) {
        UserStateStore store = new UserStateStore(pkg);
        PackageG packageG = PackageCache.getInstance().getPackage(pkg);
        if (packageG == null) {
            Logger.debug(TAG, "persistenceUserStates unknown pkg:" + pkg);
            return;
        }
        Logger.debug(TAG, "persistenceUserStates: ", packageG.mPackageSettingG.userStateMap);
        store.save(packageG.mPackageSettingG.userStateMap);
    }

    public void loadSettings() {
        List<PackageSettingG> packageSettings =
            (List<PackageSettingG>) settingsSerializer.load();
        Logger.debug(TAG, "load settings:", packageSettings);
        // A null list means nothing was read, and no package gets registered.
        if (packageSettings == null) {
            return;
        }

        for (PackageSettingG packageSetting : packageSettings) {
            PackageG packageG = loadPackage(packageSetting);
            if (packageG == null) {
                Logger.debug(TAG, "load cannot read PackageCache file for:" + packageSetting.packageName);
                continue;
            }
            // Must be set before addPackageToSystem, because applyPackageSetting reads the
            // package's setting from this field.
            packageG.mPackageSettingG = packageSetting;

            Logger.debug(TAG, "load pkg:", packageSetting.packageName, " userstateMap:", packageSetting.userStateMap);

            // User states live in their own store only from settings-file version 6 on. For
            // example, a version-5 file leaves getVersion() at 5, so the setting keeps the
            // userStateMap it was read with.
            if (settingsSerializer.getVersion() >= 6) {
                SparseArray<PackageUserStateG> userStates = loadUserStates(packageSetting);
                Logger.debug(TAG, "load pkg:", packageSetting.packageName, " userStates:", userStates);
                // No saved user states: start with an empty map
                if (userStates == null) {
                    userStates = new SparseArray<>();
                }
                packageSetting.userStateMap = userStates;
            }

            addPackageToSystem(packageG);

        }

    }

    public void installPackage(PackageG packageG) throws IOException {
        // Registers first, so persistUserStates finds the package in the cache and saveSettings
        // includes it in the written list.
        synchronized (PackageSettingsManager.class) {
            addPackageToSystem(packageG);

            PackageParserG.savePackageCache(packageG);

            persistUserStates(packageG.packageName);

            saveSettings();
        }
    }

    /**
     * Applies the saved setting to the package before it becomes visible. It then enters the
     * cache, then the package manager service, and then its receivers are registered.
     */
    private void addPackageToSystem(PackageG packageG) {
        PackageParserG.applyPackageSetting(packageG.mPackageSettingG, packageG);

        packageCache.addPackage(packageG);

        PackageManagerService.getInstance().addPackage(packageG);

        BroadcastDispatcher.getInstance().registerReceivers(packageG);

        Logger.debug(TAG, "addPackageToTheSystem pkg:", packageG);
    }

    /**
     * Removes the package from the service, then from the cache, and returns the removed package
     * or null. No data is deleted and nothing is saved here.
     */
    public PackageG removePackage(String packageName) {
        synchronized (this) {
            PackageManagerService.getInstance().removePackage(packageName);
            Logger.info(TAG, "Hooked PMS: remove from package-cache for app(" + packageName + ")");
            return packageCache.removePackage(packageName);
        }
    }


}
