/*
 * Builds every file location of the container from one root, gaia under the host context's files
 * directory. getRoot resolves the root lazily by calling init on first use, and init also creates
 * the system, data/app and framework directories. The other getters only build paths and never
 * create them. Per-package files sit under data/app/<pkg> and guest data under
 * data/user/<userId>/<pkg>. Several getters are aliases that return the same file as another
 * getter.
 */
package com.seltatra.gaia.os;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.io.GFile;

import java.io.File;
import java.nio.file.Path;

/**
 * Where the container keeps its files, all under the host app's own files dir:
 * gaia/data/app/&lt;pkg&gt;/ (base.apk, splits, ext.zip, lib/, package.res, user-states),
 * gaia/data/user/&lt;userId&gt;/&lt;pkg&gt;/ (guest data), gaia/framework/ (shared library zips),
 * gaia/system/ (package list, uid list).
 */
public class StoragePaths {

    /**
     * Null until init runs, and init needs ClientContext to hold a host context by then.
     */
    private static File root;

    /** Resolves the root from the host context and creates the fixed directories. */
    public static void init() {
        // Root must be set before the mkdirs calls, because the directory getters go through
        // getRoot, which would otherwise call init again without end.
        root = new File(ClientContext.get().getContext().getFilesDir(), "gaia");
        // The mkdirs results are ignored, so a directory that cannot be made shows up only when a
        // file inside it is used.
        getSystemDir().mkdirs();
        getDataAppDir().mkdirs();
        getJavaLibDir().mkdirs();
    }

    private static File getRoot() {
        // There is no lock here, so two threads arriving together may both run init, which only
        // repeats the same assignment and mkdirs.
        if (root == null) {
            init();
        }
        return root;
    }

    private static File getSystemDir() {
        return new File(getRoot(), "system");
    }

    private static File getDataAppDir() {
        return new File(getRoot(), "data/app");
    }

    public static File getAppDir(String packageName) {
        return new File(getDataAppDir(), packageName);
    }

    public static File getUserDataDir(int userId, String packageName) {
        // For user 0 and package com.example.a this gives gaia/data/user/0/com.example.a; the
        // directory is not created here.
        return new File(getRoot(), "data/user/" + userId + "/" + packageName);
    }

    public static File getUserAppDataDir(int userId, String packageName) {
        return getUserDataDir(userId, packageName);
    }

    public static GFile getPackageApk(String packageName) {
        // Returned as a GFile, whose toPath is what getBaseApkPath hands out.
        return new GFile(getAppDir(packageName), "base.apk");
    }

    public static Path getBaseApkPath(String packageName) {
        return getPackageApk(packageName).toPath();
    }

    public static File getSplitApkFile(String packageName, String splitName) {
        // splitName is used as the file name exactly as given, so any extension must already be
        // part of it.
        return new File(getAppDir(packageName), splitName);
    }

    public static File getExtZipFile(String packageName) {
        return new File(getAppDir(packageName), "ext.zip");
    }

    /** The parsed-package cache of an installed package. */
    public static File getPackageResFile(String packageName) {
        return new File(getAppDir(packageName), "package.res");
    }

    public static File getJavaLibDir() {
        return new File(getRoot(), "framework");
    }

    public static File getSharedLibraryDir() {
        return getJavaLibDir();
    }

    public static File getSharedLibraryFile(String libName) {
        // For the library name foo this is gaia/framework/foo.zip, inside the directory that init
        // creates.
        return new File(getSharedLibraryDir(), libName + ".zip");
    }

    public static Path getFrameworkLibZipPath(String libName) {
        return getSharedLibraryFile(libName).toPath();
    }

    public static File getAppLibDir() {
        // Unlike framework, data/app-lib is not among the directories init creates.
        return new File(getRoot(), "data/app-lib");
    }

    public static File getPackageListFile() {
        return new File(getSystemDir(), "packages.list");
    }

    public static File getAppListFile() {
        // Alias of getPackageListFile: both name gaia/system/packages.list.
        return getPackageListFile();
    }

    public static File getUidListFile() {
        return new File(getSystemDir(), "uid-list");
    }

    public static File getUidListBackupFile() {
        // Sits beside uid-list in the system directory, which init creates.
        return new File(getSystemDir(), "uid-list.bak");
    }
}
