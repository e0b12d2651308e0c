/*
 * Installs, updates, lists and removes guest packages in a private storage area, and serves these
 * requests over a binder interface. installPackage reads the archive with the host PackageManager
 * and hands it to doInstall. doInstall checks the caller's flags, parses the package, copies
 * native libraries, then either extracts dex and copies the APK privately or falls back to the
 * host-installed copy, optimizes the resulting files and saves a PackageSettingG through
 * PackageSettingsManager. Progress is kept per package name in a shared map that clients poll,
 * while remote PackageChangeCallback observers and one InstallListener hear about every change.
 * Per-user install and hidden states live in each package's setting and are persisted after each
 * change; init must run before getInstance returns an object.
 */
package com.seltatra.gaia.install;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PerformanceTimer;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.BugReporterProxy;
import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.DexOptimizer;
import com.seltatra.gaia.helper.collection.IntSet;
import com.seltatra.gaia.helper.compat.DeviceFeatures;
import com.seltatra.gaia.helper.compat.NativeLibInstaller;
import com.seltatra.gaia.helper.interfaces.ProgressListener;
import com.seltatra.gaia.helper.utils.ArrayUtils;
import com.seltatra.gaia.helper.utils.DexUtils;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.ZipUtils;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.IGaiaAppManager;
import com.seltatra.gaia.server.accounts.AccountManagerBridge;
import com.seltatra.gaia.server.interfaces.InstallListener;
import com.seltatra.gaia.server.interfaces.PackageChangeCallback;
import com.seltatra.gaia.server.internal.BroadcastDispatcher;
import com.seltatra.gaia.server.internal.GuestActivityManager;
import com.seltatra.gaia.server.internal.UidAllocator;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageManagerService;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageSettingG;
import com.seltatra.gaia.server.pm.PackageCache;
import com.seltatra.gaia.server.pm.PackageSettingsManager;
import com.seltatra.gaia.server.pm.UserManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binder stub implementation; one process-wide object is built by init and handed out through
 * getInstance.
 */
public class PackageManagerServiceImpl extends IGaiaAppManager.Stub {

    private static final String TAG = GaiaConstants.getTagForClass(PackageManagerServiceImpl.class);

    /**
     * Holds the single service object; it stays null until init has run, so getInstance called
     * earlier yields null.
     */
    private static final AtomicReference<PackageManagerServiceImpl> INSTANCE = new AtomicReference<>();

    /**
     * Static lock that makes the lookup-then-insert on installProgresses one step, so two
     * concurrent installs of one package end up sharing a single progress entry.
     */
    private static final Object installLock = new Object();
    /**
     * Hands out app ids for installed packages; init reloads it before the service is published.
     */
    private final UidAllocator appIdAllocator = new UidAllocator();
    /**
     * Remote observers of package additions and removals; the broadcast helpers walk it between
     * beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<PackageChangeCallback> callbacks
            = new RemoteCallbackList<>();
    /**
     * Single listener set through setPackageChangeListener. A death recipient sets it back to null
     * when its binder dies, which is why each notify thread reads it again before calling.
     */
    private InstallListener listener = null;
    private PackageCache packageRegistry = PackageCache.getInstance();
    private PackageSettingsManager packagePersistence = PackageSettingsManager.getInstance();
    /**
     * Progress per package name. An entry is created on the first install of that name and kept
     * afterwards, so getInstallProgress can still answer after the install ends.
     */
    private ConcurrentMap<String, GInstallProgress> installProgresses = new ConcurrentHashMap<>();

    /**
     * True only while scanApps is loading the saved settings.
     */
    private boolean scanning;

    public static PackageManagerServiceImpl getInstance() {
        return INSTANCE.get();
    }

    /**
     * Storage paths are prepared first, before the constructor's field initializers and the
     * allocator reload run. The object is published only after its app ids have been reloaded.
     */
    public static void init() {
        // init path in advance
        StoragePaths.init();

        PackageManagerServiceImpl instance = new PackageManagerServiceImpl();
        instance.appIdAllocator.reload();
        INSTANCE.set(instance);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns at once when a scan is already marked as running. Otherwise it loads the saved
     * settings under this object's monitor, the same monitor held by the synchronized mark, delete
     * and uninstall methods.
     */
    public void scanApps() {
        Logger.debug(TAG, "scanApps start ");
        if (scanning) {
            return;
        }

        synchronized (this) {
            this.scanning = true;
            this.packagePersistence.loadSettings();
            this.scanning = false;
        }

        Logger.debug(TAG, "scanApps over ");
    }

    /**
     * True only when the host lookup succeeds and lists at least one split source dir. A package
     * the host lacks, or any other exception, gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasSplitApks(PackageManager packageManager, String packageName){
        boolean success = true;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
           if (info.applicationInfo.splitSourceDirs == null || info.applicationInfo.splitSourceDirs.length<=0)
               return false;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Fills an ApkInfo from the archive (label falling back to the package name, icon, split
     * flag), then runs doInstall under a lock tied to that package's progress entry. The listener
     * is notified of the result. An unreadable archive returns a failure without touching the
     * progress map. Exceptions from doInstall are reported and rethrown, so the listener hears
     * nothing for them.
     */
    @Override
    public InstallResult installPackage(String apkPath, int flags) {
        PackageManager packageManager = ClientContext.get().getPackageManager();
        PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        Logger.verbose(TAG, "installPackageAsFirstUser pkgInfo", pkgInfo);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Archive info carries no source path of its own; setting both dirs lets
            // getApplicationLabel and getApplicationIcon load resources from this file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            String label = packageManager.getApplicationLabel(appInfo).toString();
            if (TextUtils.isEmpty(label)) label = appInfo.packageName;
            String packageName = appInfo.packageName;
            Bitmap icon = drawableToBitmap(packageManager.getApplicationIcon(appInfo));
            final ApkInfo apkInfo = new ApkInfo(label, packageName, apkPath);
            apkInfo.icon = icon;
            // splitSourceDirs exists only from Lollipop on, so older devices keep the ApkInfo
            // default for splitApk.
            if (DeviceFeatures.isLollipopOrLater())
                apkInfo.splitApk = hasSplitApks(packageManager, packageName);
            Logger.infof(TAG, "install apkInfo: %s", apkInfo);
            GInstallProgress installProgress;
            // Without this lock, two callers could both see no entry and each put a fresh progress
            // object, and the later put would replace the earlier one.
            synchronized (installLock) {
                installProgress = installProgresses.get(apkInfo.packageName);
                if (installProgress == null) {
                    installProgress = new GInstallProgress();
                    installProgress.setPkgName(apkInfo.packageName);
                    installProgresses.put(apkInfo.packageName, installProgress);
                }
            }
            // Locks on the name object returned by the shared progress entry, so callers that
            // obtain the same object wait for each other here.
            synchronized (installProgress.getPkgName()) {
                // Resets the shown progress to the start of the range before doInstall narrows it
                // again.
                installProgress.setProgresses(0, 0.1f, 10000);
                InstallResult result;
                try {
                    result = doInstall(apkInfo, flags, installProgress, true);
                } catch (Exception e) {
                    Logger.error(TAG, "install ", e);
                    BugReporterProxy.getInstance().reportException(
                            e,
                            apkInfo.packageName,
                            ClientContext.get().getProcessName(),
                            "INSTALL_FAILED", null);
                    throw e;
                }
                // Reached only when doInstall returns, whether it succeeded or failed; the
                // listener gets the same result object the caller receives.
                notifyInstallFinished(result);
                return result;
            }
        } else {
            return InstallResult.makeFailure("not a valid apk " + apkPath);
        }
    }

    /**
     * Each notify helper hands the listener call to a new thread, so a slow or failing listener
     * never blocks the install or uninstall path. The listener is read again inside the thread
     * because binderDied may have cleared it in between. Here the third argument is 1 for a first
     * install and 2 for an existing package, as doInstall passes it.
     */
    private void notifyStartInstall(final ApkInfo apkInfo, final int userId, final int result) {
        if (listener != null) {
            new Thread() {
                @Override
                public void run() {
                    InstallListener callback = listener;
                    if (callback != null) {
                        try {
                            callback.onStartInstall(apkInfo, userId, result);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyStartInstall", e);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on its own thread like notifyStartInstall; anything the listener throws is only logged.
     */
    private void notifyInstallFinished(final InstallResult result) {
        if (listener != null) {
            new Thread() {
                @Override
                public void run() {
                    InstallListener callback = listener;
                    if (callback != null) {
                        try {
                            callback.onFinishInstall(result);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyStartInstall", e);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * userId is -1 when the whole package was removed, and a real user id when only that user's
     * install was dropped.
     */
    private void notifyUninstallFinished(final String packageName, final int userId) {
        if (listener != null) {
            new Thread() {
                @Override
                public void run() {
                    InstallListener callback = listener;
                    if (callback != null) {
                        try {
                            callback.onFinishUninstall(packageName, userId);
                        } catch (Exception e) {
                            Logger.error(TAG, "notifyFinishUninstall", e);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Core install. It returns a failure result at the first step that cannot proceed and marks
     * success only at the very end, after settings are saved. requestByApk decides whether the
     * package-added broadcast goes out.
     */
    private InstallResult doInstall(ApkInfo apk, int flags,
                                    GInstallProgress installProgress, boolean requestByApk) {
        // Progress phases below: 0 to 0.05 for checks; 0.05 up to 0.15 or 0.4 for native
        // libraries; up to 0.4 for the APK copy; 0.4 to 0.95 for optimizing and saving; then 1.
        installProgress.setProgresses(0, 0.05f, 10 * 1000);
        InstallResult res = new InstallResult();
        res.packageName = apk.packageName;

        PackageG existingPkg = packageRegistry.getPackage(apk.packageName);
        // On update the existing setting is reused, so user states and firstInstallTime carry
        // over; only lastUpdateTime is refreshed further down.
        PackageSettingG setting = null;
        if (existingPkg != null) {
            setting = existingPkg.mPackageSettingG;
        }
        if (existingPkg != null) {
            // For an installed package, bit 0x10 returns at once with update marked and nothing
            // copied or saved. Otherwise bit 2 rejects the update, and so does the absence of bit
            // 4. Example: flags 4 passes all three checks and continues as an update; flags 0
            // fails at the third check.
            if ((flags & 0x10) != 0) {
                res.update = true;
                return res;
            }
            if ((flags & 2) != 0) {
                return InstallResult.makeFailure("Not allowed to update the package due to flag TERMINATE_IF_EXIST.");
            }
            if ((flags & 4) == 0) {
                return InstallResult.makeFailure("Not allowed to update the package due to no flag UPDATE_IF_EXIST.");
            }
            res.update = true;
        }

        // The start notification is sent before the file and parse checks, so a later failure
        // still follows a start event for the same package.
        if (existingPkg != null) {
            // Exist
            notifyStartInstall(apk, 0, 2);
        } else {
            // First available
            notifyStartInstall(apk, 0, 1);
        }

        final String path = apk.apkPath;

        Logger.verbose(TAG, "installPackageAsFirstUser  path: ", path,
                " dependsSystem:", (flags & 0x20) != 0);
        PerformanceTimer timer = new PerformanceTimer("installPackageAsFirstUser performance");

        long startTime = System.currentTimeMillis();

        timer.start();
        if (path == null) {
            return InstallResult.makeFailure("path = NULL");
        }

        File packageFile = new File(path);
        if (!packageFile.exists() || !packageFile.isFile()) {
            return InstallResult.makeFailure("Package File is not exist.");
        }

        // Any Throwable from parsing is only logged; a null package, or one without a name,
        // becomes the parse failure below.
        PackageG pkg = null;
        try {
            pkg = PackageParserG.parsePackage(apk);
        } catch (Throwable e) {
            Logger.verbose(TAG, e);
        }

        if (pkg != null && pkg.packageName != null) {
            // Bit 8 rejects an update that does not raise the version. Example: installed
            // versionCode 12 with a new 12 or 11 fails; a new 13 continues.
            if (existingPkg != null && (flags & 8) != 0
                    && existingPkg.mVersionCode >= pkg.mVersionCode) {
                return InstallResult.makeFailure("Not allowed to update the package due to"
                        + " lower versionCode newVersion:" + pkg.mVersionCode
                        + " oldVersion:" + existingPkg.mVersionCode);
            }

            Logger.debugf(TAG, "pkg:%s versionName:%s versionCode:%s",
                    pkg.packageName, pkg.mVersionName, pkg.mVersionCode);

            Logger.debug(TAG, timer.mark("install(" + pkg.packageName + ") parse package OK using:").summary());
        } else {
            return InstallResult.makeFailure("Unable to parse the package.");
        }


        // Whether the host itself has this package installed; further down this decides whether
        // the install may fall back to the host copy.
        boolean existingInstalledInHost = ClientContext.get().isInstalledInHost(pkg.packageName);

        // When checkDex returns true, the dex extraction below is skipped. hasDexExt starts as the
        // negation of that result and is overwritten by the extraction result when extraction
        // runs.
        boolean chkDexExist = DexUtils.checkDex(apk);
        boolean hasDexExt = !chkDexExist;
        boolean useSystemOat = false;
        boolean useSystemApk = false;

        boolean dependsSystem = ((flags & 0x20) != 0);
        // The host APK is reused only when flag 0x20 is set, the host has the package and the
        // device does not prevent reuse. needDependsSystem starts from this choice, and later
        // checks may flip it either way.
        if (dependsSystem &&
                existingInstalledInHost && !DeviceFeatures.preventsSystemApkReuse()) {
            useSystemApk = true;
        }
        // Forward dependSystem if we found problems.
        boolean needDependsSystem = useSystemApk;

        Logger.debugf(TAG, "chkDexExist: %s", chkDexExist);

        // The instruction set reported here names the lib subfolder on Lollipop and later, giving
        // lib/<set> inside the app dir; older devices use lib directly.
        NativeLibInstaller.NativeLibInfo nativeInfo = NativeLibInstaller.create(pkg.packageName, apk);
        File vAppDir = StoragePaths.getAppDir(pkg.packageName);
        File libDir = new File(vAppDir, "lib");
        File nativeLibraryPath = libDir;
        if (DeviceFeatures.isLollipopOrLater()) {
            nativeLibraryPath = new File(libDir, nativeInfo.getInstructionSet());
        }

        // On update the package is stopped for every user (-1) and the old lib dir is deleted, so
        // libraries from the previous version do not stay beside the new ones.
        if (res.update) {
            GuestActivityManager.getInstance().forceStopPackage(pkg.packageName, -1);
            FileUtils.deleteRecursively(libDir);
        }

        // libDir is created first and its ABI subfolder second; either failure ends the install
        // before anything is copied.
        if (!libDir.exists() && !libDir.mkdirs()) {
            return InstallResult.makeFailure("Unable to create lib dir.");
        }
        try {
            FileUtils.ensureDir(nativeLibraryPath);
        } catch (IOException e) {
            return InstallResult.makeFailure("Unable to create lib primaryAbi dir.");
        }

        Logger.debug(TAG, timer.mark("install(" + pkg.packageName + ") prepared directories OK").summary());

        // The native-library phase spans 0.05 to 0.15 when the host APK is reused, and 0.05 to 0.4
        // otherwise.
        installProgress.setProgresses(0.05f, useSystemApk ? 0.15f : 0.4f, 20000);

        // A negative result is only reported to the bug reporter; the install goes on.
        int nativeCopyRet = nativeInfo.copyNativeLibraries(nativeLibraryPath);
        if (nativeCopyRet < 0) {
            BugReporterProxy.getInstance().reportException(
                    new RuntimeException("copyNativeLibrary failed " ),
                    pkg.packageName,
                    "UNKOWN",
                    "INSTALL_FAIL", null);
        }

        Logger.verbose(TAG, "installPackageAsFirstUser copy ret:", nativeCopyRet);
        Logger.debug(TAG, timer.mark("install(" + pkg.packageName + ") copy binaries OK").summary());

        DexArchive packageArchive = null;

        // On Lollipop and later, a reused host APK without an oat for this instruction set clears
        // needDependsSystem, so the APK is copied and optimized privately below. On older devices,
        // a false checkDex switches to the host copy.
        if (DeviceFeatures.isLollipopOrLater()) {
            if (useSystemApk) {
                packageArchive = DexArchive.open(packageFile);
                if (!packageArchive.hasOatFor(nativeInfo.getInstructionSet())) {
                    needDependsSystem = false;
                }
            }
        } else {
            if (!chkDexExist) needDependsSystem = true;
        }

        List<File> extractedFiles = new LinkedList<>();

        // Extraction runs only when a private copy is planned and checkDex was false. Dex entries
        // go into a fresh ext.zip; an archive without dex entries, or a write that returns false,
        // switches to the host copy instead.
        if (!needDependsSystem && !chkDexExist) {
            if (packageArchive == null)
                packageArchive = DexArchive.open(packageFile);

            if (packageArchive.hasDexEntries()) {
                File extZipFile = StoragePaths.getExtZipFile(pkg.packageName);
                // A failed delete of the old ext.zip is only logged; writeDexZip then writes to
                // the same path.
                if (extZipFile.exists()) {
                    if (!extZipFile.delete())
                        Logger.error(TAG, "unable to delete old ext.zip: " + extZipFile.getAbsolutePath());
                }

                try {
                    String zipPath = extZipFile.getCanonicalPath();
                    FileUtils.prepareFilePath(zipPath);
                    hasDexExt = ZipUtils.writeDexZip(zipPath, packageArchive.getDexEntries());
                    if(hasDexExt)
                        extractedFiles.add(extZipFile);
                    else
                        needDependsSystem = true;
                } catch (IOException e) {
                    extZipFile.delete();
                    // The partial zip is deleted in both cases; a disk-full error gets its own
                    // message, and any other IO error fails with a general one.
                    if (e instanceof DiskNoSpaceException) {
                        return InstallResult.makeFailure("No enough space left on disk.");
                    } else {
                        Logger.error(TAG, "generate ext.zip failed: " + e.getMessage(), e);
                        return InstallResult.makeFailure("Generate ext.zip failed.");
                    }
                }
            } else {
                needDependsSystem = true;
            }
        }

        // Falling back to the host copy needs the host to have the package, so without it the
        // install fails here.
        if (needDependsSystem && !existingInstalledInHost) {
            Logger.verbose(TAG, "we can not install app(%s) because fail to copy from system");
            return InstallResult.makeFailure("The app(" + pkg.packageName + ") can not copied from system.");
        }

        // Maps each framework library zip back to its library name, so the library can be
        // registered once its zip is optimized.
        Map<File, String> extractedFile2LibName = new HashMap<>();
        // For each shared library the package uses, a system jar that exists, has dex entries and
        // lacks an oat for the primary ABI gets its dex written to a framework zip, which joins
        // the files to optimize. Libraries with no path or no file, or with nothing to extract,
        // are skipped.
        if (DeviceFeatures.isLollipopOrLater() && pkg.usesLibraries != null) {
            String primaryAbi = NativeLibInstaller.abiToInstructionSet(nativeInfo.getPrimaryAbi());

            for (String sharedLibraryName : pkg.usesLibraries) {
                Logger.debugf(TAG, "check framework library: %s", sharedLibraryName);
                String sysFwkPath = PackageManagerService.getSharedLibraryPath(sharedLibraryName);
                if (sysFwkPath == null) continue;

                File fwkLibraryFile = new File(sysFwkPath);
                if (!fwkLibraryFile.exists()) continue;

                DexArchive fwkLibArchive = DexArchive.open(fwkLibraryFile);
                if (!fwkLibArchive.hasDexEntries() || fwkLibArchive.hasOatFor(primaryAbi))
                    continue;
                File fwkLibZipDest = StoragePaths.getFrameworkLibZipPath(sharedLibraryName).toFile();
                try {
                    ZipUtils.writeDexZip(fwkLibZipDest.getAbsolutePath(), fwkLibArchive.getDexEntries());
                    extractedFiles.add(fwkLibZipDest);
                    extractedFile2LibName.put(fwkLibZipDest, sharedLibraryName);
                } catch (DiskNoSpaceException e) {
                    fwkLibZipDest.delete();
                    Logger.error(TAG, "generate " + sharedLibraryName + ".zip failed: " + e.getMessage(), e);
                    return InstallResult.makeFailure("No enough space left on disk.");
                } catch (RuntimeException e) {
                    BugReporterProxy.getInstance().reportException(
                            e,
                            pkg.packageName,
                            "superviser",
                            "INSTALL", null);
                    return InstallResult.makeFailure("install failed" );
                }
            }
        }

        List<String> copiedSplitApks = new ArrayList<>();
        // Progress moves to the copy phase, which ends at 0.4 and is driven by copyApkFile's
        // progress listener.
        installProgress.setProgresses(useSystemApk ? 0.15f : 0.4f, 0.4f, 0);
        // Copy apk and split apks file.
        if (!needDependsSystem) {
            // The private base APK is added to the optimize list before the copy; if the copy
            // fails the method returns and the list is never used.
            File privatePackageFile = StoragePaths.getBaseApkPath(pkg.packageName).toFile();
            extractedFiles.add(privatePackageFile);

            // After a good copy, packageFile points at the private file, so the source paths saved
            // below name the private copy.
            InstallResult copyRes = copyApkFile(packageFile, privatePackageFile, installProgress, timer);
            if (!copyRes.success) {
                return copyRes;
            } else {
                // replace the packageFile with the new one
                packageFile = privatePackageFile;
            }

            // Copy split apks
            if (apk.splitApk) {
                // Each split APK is copied beside the base APK, and splitCodePaths is then
                // replaced by the private paths in the same order. A failed split copy ends the
                // install with that copy's result.
                for (String splitApkPath : pkg.splitCodePaths) {
                    File packageSplitFile = new File(splitApkPath);
                    File privateSplitFile = StoragePaths.getSplitApkFile(pkg.packageName, packageSplitFile.getName());
                    copyRes = copyApkFile(packageSplitFile, privateSplitFile, installProgress, timer);
                    if (!copyRes.success){
                        return copyRes;
                    } else {
                        copiedSplitApks.add(privateSplitFile.getAbsolutePath());
                    }
                }
                // Apply the copied split apks
                pkg.splitCodePaths = copiedSplitApks.toArray(new String[copiedSplitApks.size()]);
            }
        } else {
            // With no private copy, the package runs from the host APK and its system oat.
            useSystemOat = true;
        }

        // For an update, the old receivers and saved entry are dropped before installPackage below
        // stores the new entry.
        if (existingPkg != null) {
            // Remove saved settings, components and receivers before start installing.
            BroadcastDispatcher.getInstance().unregisterReceivers(pkg.packageName);
            packagePersistence.removePackage(pkg.packageName);
        }

        // On Lollipop and later the split paths serve as both code paths and resource paths.
        pkg.applicationInfo.publicSourceDir = packageFile.getAbsolutePath();
        if (DeviceFeatures.isLollipopOrLater()) {
            pkg.setApplicationInfoSplitCodePaths(pkg.splitCodePaths);
            pkg.setApplicationInfoSplitResourcePaths(pkg.splitCodePaths);
        }

        // The total size of the files to optimize sets the third argument of the optimize phase:
        // one unit per 600 bytes, at least 60000. Example: 90,000,000 bytes gives 150,000, while
        // 6,000,000 gives 10,000 and is raised to 60,000.
        int totalLength = 0;
        for (File file : extractedFiles) {
            totalLength += file.length();
        }
        int progressDelay = totalLength / 600;
        if(progressDelay < 60 * 1000)
            progressDelay = 60 * 1000;

        installProgress.setProgresses(0.4f, 0.95f, progressDelay);

        // A new package gets a fresh setting; an update keeps the old one and overwrites the
        // fields below.
        if (setting == null) {
            setting = new PackageSettingG();
        }

        // prepare
        setting.packageName = pkg.packageName;
        setting.apkPath = packageFile.getPath();
        setting.libPath = nativeLibraryPath.getPath();
        setting.primaryAbi = nativeInfo.getPrimaryAbi();
        setting.supportedAbis = nativeInfo.getSupportedAbis();
        setting.dependSystem = needDependsSystem;
        setting.useSystemApk = useSystemApk;
        setting.useSystemOat = useSystemOat;
        setting.hasDexExt = hasDexExt;
        // The allocator picks the uid for this package, and GaiaUserHandle converts it to the
        // stored app id.
        setting.appId = GaiaUserHandle.getVappId(appIdAllocator.allocateUid(pkg));

        Logger.debugf(TAG, "nativeLibraryPath: %s", setting.libPath);

        // keep update / install time properly
        if (res.update) {
            // On update only lastUpdateTime moves; a first install sets both times from the same
            // start moment.
            setting.lastUpdateTime = startTime;
        } else {
            setting.firstInstallTime = startTime;
            setting.lastUpdateTime = startTime;
            // Create user states if needed
            int[] userIds = UserManager.get().getUserIds();
            // Each existing user gets a state entry, and the last flag is true only for user 0.
            // Example: users 0 and 10 get true and false.
            for (int userId : userIds) {
                setting.setUserState(userId, false, false, (userId == 0));
            }
        }

        // A chmod failure is only logged; the install continues.
        try {
            FileUtils.chmod(vAppDir.getAbsolutePath(), 0755);
        } catch (Exception e) {
            Logger.error(TAG, "chmod " + pkg.packageName + " exception ", e);
        }

        Logger.debugf(TAG, "dex2oat deal with: %s", setting.packageName);

        // Each listed file is optimized into a path derived from the file, the package and the
        // primary ABI. Zip files (ext.zip and framework zips) go through optimizeZip; the base APK
        // goes through optimizeApk on Lollipop and later, or DexFile.loadDex before that. A failed
        // parent-dir creation aborts the install, while an IOException during optimization is only
        // reported and the loop continues.
        for (File extractedFile : extractedFiles) {
            Logger.debugf(TAG, "dex2oat deal with file: %s", extractedFile.getAbsolutePath());
            String extractedFileName = extractedFile.getName();
            String optimizedPath = ZipUtils.getOptimizedPath(extractedFile, setting.packageName, setting.primaryAbi);
            Logger.debugf(TAG, "dex2oat calc odex path: %s", optimizedPath);

            try {
                FileUtils.ensureParentDirs(optimizedPath, 0755);
            } catch (IOException e) {
                Logger.error(TAG, "ensureParentDirs(" + optimizedPath + ") failed: " + e.getMessage(), e);
                return InstallResult.makeFailure("Create directories for optimized apk failed.");
            }

            try {
                if (extractedFileName.endsWith(".zip")) {
                    DexOptimizer.optimizeZip(extractedFile.getAbsolutePath(), optimizedPath, setting.primaryAbi);
                    // A framework zip is registered as a shared library only after its
                    // optimization returned without exception.
                    String fwkLibraryName = extractedFile2LibName.get(extractedFile);
                    if (fwkLibraryName != null) {
                        PackageManagerService.addSharedLibrary(fwkLibraryName);
                    }
                } else {
                    if (DeviceFeatures.isLollipopOrLater()) {
                        DexOptimizer.optimizeApk(
                                extractedFile.getAbsolutePath(),
                                optimizedPath,
                                setting.primaryAbi);
                    } else {
                        // Optimize the dex file
                        DexFile.loadDex(extractedFile.getAbsolutePath(), optimizedPath, 0).close();
                    }
                }

            } catch (IOException e) {
                Logger.verbose(TAG, "generate optimized file(" + optimizedPath + ") failed: " + e.getMessage());
                Bundle extraBundle = new Bundle();
                extraBundle.putString("odex-path", optimizedPath);
                BugReporterProxy.getInstance().reportException(
                        e,
                        pkg.packageName,
                        "suppervisor",
                        "INSTALL",
                        extraBundle);
            }
        }

        // Save new package info.
        try {
            // The setting is attached before saving so persistence stores both together;
            // getInstalledApps and the other listing methods read settings through this link.
            pkg.mPackageSettingG = setting;
            packagePersistence.installPackage(pkg);
            Logger.debugf(TAG, "installPackageAsinstall(%s) save package cache OK", pkg.packageName);
        } catch (IOException e) {
            // A failed first install removes its whole app dir; an update leaves the directory in
            // place.
            if (!res.update) {
                FileUtils.deleteRecursively(vAppDir);
            }

            if (e instanceof DiskNoSpaceException) {
                return InstallResult.makeFailure("No enough space left on disk.");
            } else {
                return InstallResult.makeFailure("Unable to save installed package info.");
            }
        }
        Logger.debug(TAG, timer.mark("install(" + pkg.packageName + ") persistenceLayer save OK").summary());

        Logger.verbose(TAG, "installPackageAsFirstUser pkg:", pkg.packageName, ", usSystemApk:", useSystemApk,
                ", useSystemOat:", useSystemOat,
                "  FINISH");
        // Progress reaches 1 only on this path; failures leave it at whatever phase they stopped
        // in.
        installProgress.setProgresses(1, 1, 0);

        // Installs through installPackage broadcast with -1, which the helper turns into the
        // user-free callback plus the user-0 callback.
        if (requestByApk) {
            broadcastPackageAdded(setting, -1);
        }

        res.success = true;
        return res;
    }

    /**
     * Replaces any old file at the target and copies the package, mapping copy progress 0..1 onto
     * 0.15..0.4; half copied gives 0.15 + 0.25 × 0.5 = 0.275. Split APKs reuse the same range. On
     * an IO error the partial target is deleted and a failure is returned.
     */
    private InstallResult copyApkFile(File packageFile,
                                      File privatePackageFile,
                                      final GInstallProgress installProgress, PerformanceTimer timer) {
        if (privatePackageFile.exists()) {
            if (!privatePackageFile.delete()) {
                Logger.error(TAG, "unable to delete old base.apk: " + privatePackageFile.getAbsolutePath());
            }
        }

        // Copy the apk to app installation path
        try {
            FileUtils.copyFile(packageFile, privatePackageFile, new ProgressListener() {
                @Override
                public void onProgress(float progressOfCopy) {
                                installProgress.setProgress(0.15f + 0.25f * progressOfCopy);
                            }
            });
            Logger.debug(TAG, timer.mark("install(" + packageFile.getPath() + ") copy apk file OK").summary());
        } catch (IOException e) {
            // Delete the broken file
            privatePackageFile.delete();
            if (e instanceof DiskNoSpaceException) {
                return InstallResult.makeFailure("No enough space left on disk.");
            } else {
                return InstallResult.makeFailure("Unable to copy the package file.");
            }
        }

        InstallResult res = new InstallResult();
        res.success = true;
        return res;
    }

    /**
     * Marks the package installed for one user, broadcasts the addition for that user and persists
     * user states. Returns false when the user does not exist, the package is unknown or it is
     * already installed for that user.
     */
    @Override
    public synchronized boolean markInstalledForUser(int userId, String packageName) {

        if (UserManager.get().exists(userId)) {
            PackageSettingG setting = packageRegistry.getPackageSetting(packageName);
            if (setting != null && !setting.isInstalled(userId)) {
                setting.setInstalled(userId, true);

                broadcastPackageAdded(setting, userId);

                packagePersistence.persistUserStates(packageName);
                return true;
            }
        }

        return false;

    }

    /**
     * Removes the package for every user regardless of per-user state; returns false only when no
     * setting is found.
     */
    @Override
    public synchronized boolean deletePackage(String packageName) {
        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        if (ps != null) {
            deletePackageData(ps);
            return true;
        }
        return false;
    }

    /**
     * Returns false for an unknown user, an unknown package, or a user the package is not
     * installed for. When that user is the only one with the package installed, the whole package
     * is deleted; otherwise only that user's state, processes and data dir are dropped.
     */
    @Override
    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        Logger.debug(TAG, "Hooked AMS: uninstallPackageAsUser with pkg(" + packageName + ") user(" + userId + ")");

        if (!UserManager.get().exists(userId)) {
            return false;
        }

        PackageSettingG setting = packageRegistry.getPackageSetting(packageName);

        Logger.debug(TAG, "Hooked AMS: " + "queried PackageSetting: " + setting);
        if (setting != null) {
            int[] installedUsers = getInstalledUsers(packageName);
            Logger.debug(TAG, "Hooked AMS: installed userIds: " + Arrays.toString(installedUsers));
            if (!ArrayUtils.contains(installedUsers, userId))
                return false;

            // All user has been removed
            if (installedUsers.length == 1) {
                // The contains check above means the single remaining installed user is this one,
                // so nothing else still needs the package.
                deletePackageData(setting);

            } else {
                // Stops only this user's processes, before the state change and before the data
                // dir is deleted.
                GuestActivityManager.getInstance().forceStopPackage(packageName, userId);

                setting.setInstalled(userId, false);
                broadcastPackageRemoved(setting, userId);

                packagePersistence.persistUserStates(packageName);
                FileUtils.deleteRecursively(StoragePaths.getUserDataDir(userId, packageName));

                notifyUninstallFinished(packageName, userId);
            }
            return true;
        }
        return false;
    }

    /**
     * Tears down a package for all users: unregisters receivers, stops its processes, deletes the
     * res file, app dir and each user's data dir, then removes and saves settings. Any exception
     * is printed and swallowed, and the finally block still sends the removal broadcast and
     * listener notification with userId -1.
     */
    private void deletePackageData(PackageSettingG setting) {
        String packageName = setting.packageName;
        try {
            BroadcastDispatcher.getInstance().unregisterReceivers(packageName);
            GuestActivityManager.getInstance().forceStopPackage(packageName, -1);

            Logger.debug(TAG, "Hooked AMS: " + "delete package res  path: " + StoragePaths.getPackageResFile(packageName));
            StoragePaths.getPackageResFile(packageName).delete();

            Logger.debug(TAG, "Hooked AMS: " + "delete package data path: " + StoragePaths.getAppDir(packageName));
            FileUtils.deleteRecursively(StoragePaths.getAppDir(packageName));

            int[] userIds = UserManager.get().getUserIds();
            for (int id : userIds) {
                Logger.debug(TAG, "Hooked AMS: " + "delete package user path: " + StoragePaths.getUserDataDir(id, packageName));
                FileUtils.deleteRecursively(StoragePaths.getUserDataDir(id, packageName));
            }

            packagePersistence.removePackage(packageName);
            packagePersistence.saveSettings();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.debug(TAG, "Hooked AMS: " + "notify app uninstalled");
            broadcastPackageRemoved(setting, -1);

            notifyUninstallFinished(packageName, -1);
        }
    }

    /**
     * Collects the users whose saved state marks the package installed, checking only users that
     * currently exist; an unknown package yields an empty array.
     */
    @Override
    public int[] getInstalledUsers(String packageName) {
        Logger.verbose(TAG, "getPackageInstalledUsers pkg:", packageName);
        PackageSettingG setting = packageRegistry.getPackageSetting(packageName);
        Logger.verbose(TAG, "getPackageInstalledUsers setting:", setting);
        if (setting != null) {
            IntSet intSet = new IntSet(5);
            UserManager userManager = UserManager.get();
            int[] userIds = userManager.getUserIds();
            Logger.verbose(TAG, "getPackageInstalledUsers userIds:", userIds);
            for (int id : userIds) {
                if (setting.readUserState(id).installed) {
                    intSet.add(id);
                }
            }
            int[] result = intSet.toArray();
            Logger.verbose(TAG, "getPackageInstalledUsers pkg:", packageName, " result:", result.length);
            return result;
        }
        return new int[0];
    }

    /**
     * Lists every package in the registry regardless of per-user install or hidden state.
     */
    @Override
    public List<GuestAppInfo> getInstalledApps(final int flags) {
        List<GuestAppInfo> guestAppInfos = new ArrayList<>(
                getInstalledAppCount());
        for (PackageG pkg : packageRegistry.getAllPackages()) {
            guestAppInfos.add(pkg.mPackageSettingG.getAppInfo());
        }
        return guestAppInfos;
    }

    @Override
    public List<GuestAppInfo> getInstalledAppsFiltered(int userId, final int flags) {
        List<GuestAppInfo> guestAppInfos = new ArrayList<>(
                getInstalledAppCount());
        for (PackageG pkg : packageRegistry.getAllPackages()) {
            PackageSettingG ps = pkg.mPackageSettingG;

            boolean installed = ps.isInstalled(userId);

            // Add if the APP is visible to user
            if ((flags & 1) == 0) {
                if (ps.isHidden(userId)) {
                    installed = false;
                }
            }

            if (installed) {
                guestAppInfos.add(ps.getAppInfo());
            }
        }
        return guestAppInfos;
    }

    @Override
    public int getInstalledAppCount() {
        return packageRegistry.getPackageCount();
    }

    /**
     * A null name gives false without touching the registry.
     */
    @Override
    public boolean hasPackage(String pkg) {
        return pkg != null && packageRegistry.hasPackage(pkg);
    }

    /**
     * Returns false for a null name, a user that does not exist or an unknown package; otherwise
     * returns the stored per-user flag.
     */
    @Override
    public boolean isInstalledForUser(int userId, String packageName) {
        if (packageName == null) {
            return false;
        }
        if (!UserManager.get().exists(userId)) {
            return false;
        }

        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        if (ps == null) {
            return false;
        }

        return ps.isInstalled(userId);
    }

    /**
     * Observers are visited from last to first between beginBroadcast and finishBroadcast, which
     * must stay paired. userId -1 calls both the user-free method and the user-0 method; a real id
     * calls only the per-user method. A RemoteException from one observer is printed and the rest
     * are still notified. Afterwards an ACTION_PACKAGE_ADDED intent goes to all guest users, and
     * accounts are told packages changed.
     */
    private void broadcastPackageAdded(PackageSettingG packageSetting, int userId) {
        final String packageName = packageSetting.packageName;

        int N = callbacks.beginBroadcast();

        while (N > 0) {
            N--;
            try {
                if (userId == -1) {
                    callbacks.getBroadcastItem(N).onPackageInstalled(packageName);
                    callbacks.getBroadcastItem(N).onPackageInstalledAsUser(0, packageName);
                } else {
                    callbacks.getBroadcastItem(N).onPackageInstalledAsUser(userId, packageName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();

        sendPackageAddedIntent(packageName);
        AccountManagerBridge.get().notifyPackagesChanged(null);
    }

    /**
     * Mirrors broadcastPackageAdded, using the uninstall callbacks and ACTION_PACKAGE_REMOVED.
     */
    private void broadcastPackageRemoved(PackageSettingG packageSetting, int userId) {
        final String deletedPackageName = packageSetting.packageName;

        int N = callbacks.beginBroadcast();
        Logger.debug(TAG, "Hooked AMS: " + "remote callback list num: " + N);

        while (N > 0) {
            N--;
            try {
                if (userId == -1) {
                    callbacks.getBroadcastItem(N).onPackageUninstalled(deletedPackageName);
                    callbacks.getBroadcastItem(N).onPackageUninstalledAsUser(0, deletedPackageName);
                } else {
                    callbacks.getBroadcastItem(N).onPackageUninstalledAsUser(userId, deletedPackageName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();

        sendPackageRemovedIntent(deletedPackageName);
        AccountManagerBridge.get().notifyPackagesChanged(null);
    }

    /**
     * The data URI is "package:" followed by the name, the form package-change receivers read.
     */
    private void sendPackageAddedIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED);
        intent.setData(Uri.parse("package:" + packageName));
        GuestActivityManager.getInstance().sendBroadcastAsUser(intent, GaiaUserHandle.USER_ALL);
    }

    private void sendPackageRemovedIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED);
        intent.setData(Uri.parse("package:" + packageName));
        GuestActivityManager.getInstance().sendBroadcastAsUser(intent, GaiaUserHandle.USER_ALL);
    }

    /**
     * Register failures are printed and ignored, so the caller gets no error.
     */
    @Override
    public void registerCallback(PackageChangeCallback observer) {
        try {
            callbacks.register(observer);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void unregisterCallback(PackageChangeCallback observer) {
        try {
            callbacks.unregister(observer);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns null for a package never installed through installPackage since this service was
     * created.
     */
    @Override
    public GInstallProgress getInstallProgress(String packageName) {
        GInstallProgress progress = installProgresses.get(packageName);
        Logger.debug(TAG, "install(" + packageName + ") progress " + (progress != null ? progress.getProgress() : null));
        return progress;
    }

    /**
     * Replaces any previous listener. The death recipient unlinks itself and clears the field when
     * the listener's process dies. A linkToDeath failure is only logged, and the listener stays
     * set.
     */
    @Override
    public void setPackageChangeListener(final InstallListener listener) {
        this.listener = listener;
        if (listener != null) {
            try {
                listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        listener.asBinder().unlinkToDeath(this, 0);
                        PackageManagerServiceImpl.this.listener = null;
                    }
                }, 0);
            } catch (RemoteException e) {
                Logger.error(TAG, "setPackageChangeListener ", e);
            }
        }
    }

    // get appInfo for pkg specified by packageName
    @Override
    public GuestAppInfo getGuestAppInfo(String packageName, int flags) {
        // Reads under the PackageCache class lock; a null name or unknown package returns null.
        synchronized (PackageCache.class) {
            if (packageName != null) {
                PackageSettingG setting = packageRegistry.getPackageSetting(packageName);
                if (setting != null) {
                    return setting.getAppInfo();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLaunched(int userId, String packageName) {
        // Returns false when the package is unknown.
        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        return ps != null && ps.isLaunched(userId);
    }

    @Override
    public void setHidden(int userId, String packageName, boolean hidden) {
        // Ignored silently when the package or user does not exist; otherwise the change is
        // persisted at once.
        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        if (ps != null && UserManager.get().exists(userId)) {
            ps.setHidden(userId, hidden);
            packagePersistence.persistUserStates(packageName);
        }
    }

    public int getAppId(String packageName) {
        PackageSettingG ps = packageRegistry.getPackageSetting(packageName);
        // -1 marks an unknown package.
        return (ps != null ? ps.appId : -1);
    }

    /**
     * Removes the saved app list file and both the Java and native library dirs.
     */
    public void restoreFactoryState() {
        Logger.error(TAG, "Warning: Restore the factory state...");

        StoragePaths.getAppListFile().delete();

        FileUtils.deleteRecursively(StoragePaths.getJavaLibDir());

        FileUtils.deleteRecursively(StoragePaths.getAppLibDir());
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one. Otherwise it draws the drawable into a
     * new ARGB_8888 bitmap of its intrinsic size, falling back to 1×1 when either size is not
     * positive, as with a plain color drawable that reports -1.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // check update for all vapks
    public void checkUpdateAllGuests() {
        // Runs on a background thread over a copy of the registry's packages, so installs made
        // during the check do not change the list being walked.
        Logger.verbose(TAG, "checkUpdateAllGuestAsync");
        new Thread() {
            public void run() {
                Logger.verbose(TAG, "checkUpdateAllGuestAsync in thread");
                List<PackageG> guestPackages = new ArrayList<PackageG>();
                for (PackageG p : packageRegistry.getAllPackages()) {
                    guestPackages.add(p);
                }
                checkUpdateGuests(guestPackages);
            }
        }.start();
    }

    // check update for the list of guest packages.
    public void checkUpdateGuests(List<PackageG> pkgs) {

        // Any guest versionCode that differs from the host's, higher or lower, triggers a
        // reinstall from the host APK with flag 4, which doInstall requires to update an existing
        // package. Packages the host lacks are skipped. Example: guest 30 with host 31 is
        // reinstalled; guest 30 with host 30 is left as is.
        PackageManager pm = ClientContext.get().getPackageManager();

        for (PackageG pkg : pkgs) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg.packageName, PackageManager.GET_META_DATA);
                if (info.versionCode != pkg.mVersionCode) {
                    Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " UPDATE");
                    String newApkPath = AppInfoUtils.getApkPath(info.applicationInfo);
                    installPackage(newApkPath, 4);
                } else {
                    Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " NEWEST");
                }

            } catch (PackageManager.NameNotFoundException e) {
                Logger.verbose(TAG, "checkUpdateGuests pkg:", pkg.packageName, " NOT_FOUND");
                continue;
            }
        }
    }

}
