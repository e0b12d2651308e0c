package com.seltatra.gaia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileWriter;

/** Builds small real APKs with Debian's aapt and puts them on the (Robolectric) phone. */
public class TestApks {

    /**
     * An APK with the given label and version: an Application ".App", a launcher activity ".Main",
     * an activity ".Second", a receiver ".Receiver" for the action "<pkg>.PING" and for PACKAGE_ADDED,
     * services ".Worker" and ".Player", a provider ".Provider" of the authority "<pkg>.data", a
     * permission "<pkg>.USE" in the group "<pkg>.GROUP".
     */
    public static File build(File dir, String pkg, String label, int versionCode) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter w = new FileWriter(manifest)) {
            w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                    + "\" android:versionCode=\"" + versionCode + "\"><application android:name=\".App\" android:label=\"" + label
                    + "\"><activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                    + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>"
                    + "<activity android:name=\".Second\"/><service android:name=\".Worker\"/><service android:name=\".Player\"/>"
                    + "<provider android:name=\".Provider\" android:authorities=\"" + pkg + ".data\"/>"
                    + "<receiver android:name=\".Receiver\" android:exported=\"true\"><intent-filter><action android:name=\""
                    + pkg + ".PING\"/></intent-filter><intent-filter><action android:name=\"android.intent.action.PACKAGE_ADDED\"/>"
                    + "<data android:scheme=\"package\"/></intent-filter></receiver></application><permission-group android:name=\""
                    + pkg + ".GROUP\"/><permission android:name=\"" + pkg + ".USE\" android:permissionGroup=\"" + pkg + ".GROUP\"/></manifest>");
        }
        File apk = new File(dir, "base.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return apk;
    }

    /** Builds the APK and installs it on the phone as an app with a launcher entry. */
    public static File installOnPhone(Application app, File dir, String pkg, String label, int versionCode) throws Exception {
        File apk = build(dir, pkg, label, versionCode);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        return apk;
    }
}
