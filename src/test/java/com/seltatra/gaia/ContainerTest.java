/*
 * Robolectric tests that drive the container through its singletons as the running Application
 * sees them. Most tests first build a guest APK with TestApks, install it for user 0 through
 * GuestAppRepository, and then check one path through the container: listing and launching through
 * a stub activity, component and permission lookup, reloading the saved list on a fresh
 * ServerEnvironment.start, failed installs, install flags, hiding and uninstalling, notification
 * modes, host package updates, ordered broadcasts, per-package component state, and service
 * registry edge cases. The singletons are fetched with getInstance and never reset here, so state
 * such as installed packages and registry records can outlive the test that created it.
 */
package com.seltatra.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.helper.VersionedParcelStore;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.internal.GuestActivityManager;
import com.seltatra.gaia.server.internal.ProcessRecord;
import com.seltatra.gaia.server.internal.ServerEnvironment;
import com.seltatra.gaia.server.internal.ServiceRecord;
import com.seltatra.gaia.server.internal.ServiceRecordRegistry;
import com.seltatra.gaia.server.pm.PackageCache;
import com.seltatra.gaia.server.pm.PackageManagerService;
import com.seltatra.gaia.server.pm.PackageSettingsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/** The container as the Application starts it: install, list, hide, uninstall, host updates, launch. */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
    /**
     * Gives each test its own folder for built APKs and scratch files, which JUnit deletes after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private GuestAppRepository repo;

    @Before
    public void setUp() {
        // The repository is the shared singleton, so a package installed by one test is not
        // removed between tests unless the test uninstalls it.
        app = RuntimeEnvironment.getApplication();
        repo = GuestAppRepository.getInstance();
    }

    /**
     * Builds the APK for pkg at the given version and installs it for user 0 with flags 0, failing
     * the test with the repository's error text if the install does not succeed. It returns the
     * APK path so a caller can install the same file again with other flags.
     */
    private String installGuest(String pkg, int version) throws Exception {
        File apk = TestApks.installOnPhone(app, tmp.newFolder(), pkg, pkg, version);
        InstallResult result = repo.installPackage(apk.getPath(), 0);
        assertTrue(result.error, result.success);
        return apk.getPath();
    }

    /**
     * A linear scan by package name; because the call is pkg.equals(...), an entry whose
     * packageName is null simply does not match.
     */
    private static boolean listed(java.util.List<GuestAppInfo> apps, String pkg) {
        for (GuestAppInfo info : apps) {
            if (pkg.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installedGuestIsListedAndLaunchesInAStubActivity() throws Exception {
        installGuest("com.example.one", 1);
        assertTrue(listed(repo.getInstalledApps(0), "com.example.one"));
        Intent launch = repo.getLaunchIntent("com.example.one", 0);
        assertEquals("com.example.one.Main", launch.getComponent().getClassName());

        // A start that succeeds returns a non-negative value; the last line of this test shows -1
        // for an intent that resolves to nothing.
        assertTrue(ActivityManagerProxy.getInstance().startGuestActivity(launch, 0) >= 0);
        // Robolectric records every activity the host actually starts. The guest's activity is not
        // started directly: a nested GuestActivityStub class named with the "$Guest" prefix is
        // started instead, and the guest intent rides along in the INTENT_KEY extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().startsWith(GuestActivityStub.class.getName() + "$Guest"));
        Intent carried = started.getParcelableExtra(GaiaConstants.ExtraKeys.INTENT_KEY);
        assertEquals(launch.getComponent(), carried.getComponent());
        assertEquals(-1, ActivityManagerProxy.getInstance().startGuestActivity(new Intent("no.such.action"), 0));
    }

    @Test
    public void componentsResolveThroughTheVirtualPackageManagerAndTheReceiverIsRegistered() throws Exception {
        installGuest("com.example.five", 1);
        PackageManagerService pm = PackageManagerService.getInstance();
        // Both lookups use user 0 and flags 0, and succeed only because the guest's manifest was
        // parsed into the virtual package manager at install time.
        assertNotNull(pm.getActivityInfo(new ComponentName("com.example.five", "com.example.five.Second"), 0, 0));
        assertNotNull(pm.getServiceInfo(new ComponentName("com.example.five", "com.example.five.Worker"), 0, 0));
        assertEquals("com.example.five.Receiver",
                pm.queryIntentReceivers(new Intent("com.example.five.PING"), null, 0, 0).get(0).activityInfo.name);
        assertEquals("com.example.five.GROUP", pm.getPermissionInfo("com.example.five.USE", 0).group);
        assertNotNull(pm.getPermissionGroupInfo("com.example.five.GROUP", 0));
        // Installing the guest must also register a real host receiver for its manifest action.
        // The loop ORs every wrapper's match into one flag, so any single matching filter is
        // enough.
        boolean registered = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = w.getIntentFilter();
            registered |= filter.hasAction("com.example.five.PING");
        }
        assertTrue(registered);
    }

    /** The next start reads the saved list again, keeping a package whose APK it cannot open; an unreadable list is deleted and the start begins empty. */
    @Test
    public void nextStartReloadsTheSavedListAndResetsAnUnreadableOne() throws Exception {
        installGuest("com.example.six", 1);
        // Dropping the parsed copy from the cache forces the next start to rebuild the package
        // from the saved list, rather than finding it already in memory.
        PackageCache.getInstance().removePackage("com.example.six");
        ServerEnvironment.start(app);
        assertTrue(listed(repo.getInstalledApps(0), "com.example.six"));

        // Without its parsed copy, a start reads the package's own APK; one that cannot be opened
        // is a read error, and the package's data stays.
        PackageCache.getInstance().removePackage("com.example.six");
        // delete() returning true proves the file existed, so the following start really meets a
        // missing file rather than one that was never written.
        assertTrue(StoragePaths.getPackageResFile("com.example.six").delete());
        ServerEnvironment.start(app);
        // The app directory surviving shows that a read error keeps the package's data rather than
        // treating the package as uninstalled.
        assertTrue(StoragePaths.getAppDir("com.example.six").exists());

        PackageCache.getInstance().removePackage("com.example.six");
        // The list's store is made once per JVM, at the first start of the first test.
        VersionedParcelStore store = ReflectionHelpers.getField(PackageSettingsManager.getInstance(), "settingsSerializer");
        // The parcel holds a single string, not the layout the store expects, so reading it back
        // fails and the start must reset to an empty list.
        Parcel other = Parcel.obtain();
        other.writeString("not a package list");
        java.nio.file.Files.write(store.getFile().toPath(), other.marshall());
        ServerEnvironment.start(app);
        assertFalse(listed(repo.getInstalledApps(0), "com.example.six"));
        // The unreadable file is removed rather than left in place, so a later start does not meet
        // the same bad data again.
        assertFalse(store.getFile().exists());
    }

    @Test
    public void aFileThatIsNotAnApkOrAFullDiskFailsTheInstall() throws Exception {
        // The file has an .apk name but text content, so the failure must come from parsing the
        // file, not from checking its name.
        File notApk = tmp.newFile("notes.apk");
        try (FileWriter w = new FileWriter(notApk)) {
            w.write("plain text");
        }
        InstallResult result = repo.installPackage(notApk.getPath(), 0);
        assertFalse(result.success);
        assertTrue(result.error, result.error.startsWith("not a valid apk"));

        // The package's saved record lands on /dev/full, which answers every write with ENOSPC.
        File apk = TestApks.installOnPhone(app, tmp.newFolder(), "com.example.eight", "Eight", 1);
        File record = StoragePaths.getPackageResFile("com.example.eight");
        // The parent directory has to exist before the symbolic link can be created in it.
        record.getParentFile().mkdirs();
        java.nio.file.Files.createSymbolicLink(record.toPath(), new File("/dev/full").toPath());
        // This is the repository's exact error text, compared as written. The next check shows the
        // failed install leaves no app directory behind.
        assertEquals("No enough space left on disk.", repo.installPackage(apk.getPath(), 0).error);
        assertFalse(StoragePaths.getAppDir("com.example.eight").exists());
    }

    /** An apk without code runs only from the phone's copy: where the phone has none, the install fails. */
    @Test
    public void anApkWithoutCodeThatThePhoneLacksFailsTheInstall() throws Exception {
        // TestApks.build makes the APK without installing it on the phone, unlike installOnPhone,
        // so the container has no phone copy to fall back on.
        File apk = TestApks.build(tmp.newFolder(), "com.example.twelve", "Twelve", 1);
        InstallResult result = repo.installPackage(apk.getPath(), 0);
        assertFalse(result.success);
        assertEquals("The app(com.example.twelve) can not copied from system.", result.error);
        // The failed install must not leave a partial package record behind.
        assertFalse(PackageManagerServiceImpl.getInstance().hasPackage("com.example.twelve"));
    }

    @Test
    public void flagsRefuseOrProbeAnInstalledPackage() throws Exception {
        String apk = installGuest("com.example.two", 1);
        // Installing the same path again with flag 0x2 fails, since the package is already
        // present.
        assertFalse(repo.installPackage(apk, 0x2).success);
        // With flag 0x10 the result reports update as true but success as false, so the call
        // reports that an install would update the package without doing it.
        InstallResult probe = repo.installPackage(apk, 0x10);
        assertTrue(probe.update);
        assertFalse(probe.success);
    }

    @Test
    public void hiddenGuestLeavesTheListAndUninstallRemovesIt() throws Exception {
        installGuest("com.example.three", 1);
        PackageManagerServiceImpl pms = PackageManagerServiceImpl.getInstance();
        pms.setHidden(0, "com.example.three", true);
        // The second argument 0 leaves hidden packages out, and 1 keeps them in, as these two
        // asserts show.
        assertFalse(listed(pms.getInstalledAppsFiltered(0, 0), "com.example.three"));
        assertTrue(listed(pms.getInstalledAppsFiltered(0, 1), "com.example.three"));
        pms.setHidden(0, "com.example.three", false);
        assertTrue(listed(pms.getInstalledAppsFiltered(0, 0), "com.example.three"));

        assertTrue(repo.uninstallPackageAsUser("com.example.three", 0));
        assertFalse(pms.hasPackage("com.example.three"));
        assertNull(repo.getGuestAppInfo("com.example.three", 0));
        // Uninstalling removes the package record, the repository's info, and its data directory.
        assertFalse(StoragePaths.getAppDir("com.example.three").exists());
    }

    /** A guest's two foreground notifications: one entry (the latest) with "a total", two with "every", none with "none". */
    @Test
    public void notificationModeDecidesWhatTheGuestsNotificationsPost() throws Exception {
        installGuest("com.example.eleven", 1);
        ActivityManagerProxy am = ActivityManagerProxy.getInstance();
        // Each service's registry record is kept as the binder token that setServiceForeground
        // takes to identify which service is asking.
        IBinder[] services = new IBinder[2];
        for (int i = 0; i < 2; i++) {
            ComponentName name = new ComponentName("com.example.eleven", i == 0 ? "com.example.eleven.Worker" : "com.example.eleven.Player");
            assertNotNull(am.startService(null, new Intent().setComponent(name), null, 0));
            services[i] = ServiceRecordRegistry.getInstance().findRecord(0, PackageManagerService.getInstance().getServiceInfo(name, 0, 0));
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The array is indexed by the mode value itself, so the test relies on the modes running
        // 0, 1, 2 in the order total, every, none. For example, with mode 1 two entries are
        // expected, one per service.
        int[] entries = {1, 2, 0};
        for (int mode = ClientSettings.NOTIFICATION_TOTAL; mode <= ClientSettings.NOTIFICATION_NONE; mode++) {
            // Clearing first makes each mode's count start at zero, not add onto the previous
            // mode's posts.
            nm.cancelAll();
            ClientSettings.getInstance().setNotificationMode(mode);
            Notification latest = null;
            for (int i = 0; i < 2; i++) {
                latest = new Notification();
                // The ids 1 and 2 differ, so in the "every" mode the two posts stay as separate
                // entries instead of one replacing the other.
                am.setServiceForeground(null, services[i], i + 1, latest, false);
            }
            assertEquals(entries[mode], shadowOf(nm).size());
            // In the two posting modes the notification passed last must be among those shown. In
            // the "total" mode that means the single entry is the latest one.
            assertTrue(mode == ClientSettings.NOTIFICATION_NONE || shadowOf(nm).getAllNotifications().contains(latest));
        }
    }

    @Test
    public void hostUpdateReinstallsTheGuest() throws Exception {
        installGuest("com.example.four", 1);
        TestApks.installOnPhone(app, tmp.newFolder(), "com.example.four", "Four", 2);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.four")));
        // The reinstall triggered by the broadcast may finish after sendBroadcast returns. The
        // loop idles the main looper and sleeps 10 ms up to 300 times, about three seconds, until
        // version 2 shows up; the assert below then fails if it never does.
        for (int i = 0; i < 300 && repo.getGuestAppInfo("com.example.four", 0).getPackageInfo(0).versionCode != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, repo.getGuestAppInfo("com.example.four", 0).getPackageInfo(0).versionCode);
        assertNotNull(repo.getLaunchIntent("com.example.four", 0));
    }

    /** A receiver that lacks the permission the sender requires does not get the ordered broadcast. */
    @Test
    public void anOrderedBroadcastReachesOnlyReceiversHoldingTheRequiredPermission() {
        // Slot 0 records delivery to the plain registered receiver and slot 1 to the result
        // receiver passed with the ordered broadcast.
        final Intent[] got = new Intent[2];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("com.example.SECRET"), Context.RECEIVER_EXPORTED);
        // The broadcast requires a permission that the host's receiver does not hold, so only the
        // result receiver should see it.
        GuestActivityManager.getInstance().sendOrderedBroadcastAsUser(new Intent("com.example.SECRET"), null,
                "com.example.NOT_HELD", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        got[1] = intent;
                    }
                }, null, 0, null, null);
        // Delivery is queued on the main looper, so nothing is recorded until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[1]);
        assertNull(got[0]);
    }

    /**
     * A launched guest's process is found by its name and user; from it, the guest changes and reads
     * its own components' state, not another package's; an unknown package is refused.
     */
    @Test
    public void aLaunchedGuestChangesOnlyItsOwnComponentsState() throws Exception {
        installGuest("com.example.twelve", 1);
        installGuest("com.example.thirteen", 1);
        assertTrue(ActivityManagerProxy.getInstance().startGuestActivity(repo.getLaunchIntent("com.example.twelve", 0), 0) >= 0);
        // This lookup succeeds for the package launched just above and returns that package's own
        // info.
        ApplicationInfo running = GuestActivityManager.getInstance().getApplicationInfo("com.example.twelve", 0);
        assertEquals("com.example.twelve", running.packageName);

        PackageManagerService pm = PackageManagerService.getInstance();
        ComponentName own = new ComponentName("com.example.twelve", "com.example.twelve.Second");
        ComponentName other = new ComponentName("com.example.thirteen", "com.example.thirteen.Second");
        pm.setComponentEnabledSetting(own, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(own, 0));
        // Changing another installed package's component is refused, and the next assert shows its
        // state stays at the default.
        assertThrows(SecurityException.class,
                () -> pm.setComponentEnabledSetting(other, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(other, 0));
        // An unknown package raises a different exception than a known package belonging to
        // someone else.
        assertThrows(IllegalArgumentException.class,
                () -> pm.getComponentEnabledSetting(new ComponentName("com.example.none", "com.example.none.Main"), 0));
    }

    /**
     * Running services skip a record that has no process yet; with every 64-bit stub in use a vpid
     * search from its first state answers -1.
     */
    @Test
    public void runningServicesAndVpidSearchHandleBareRecordsAndAFullRange() throws Exception {
        ServiceRecordRegistry registry = ServiceRecordRegistry.getInstance();
        // A freshly built record has no process attached, and getRecentTasks must still return a
        // result when it meets one. The finally block removes the record even if the call throws,
        // so later tests never see it.
        ServiceRecord bare = new ServiceRecord();
        registry.addRecord(bare);
        try {
            assertNotNull(ActivityManagerProxy.getInstance().getRecentTasks(10, 0));
        } finally {
            registry.removeRecord(bare);
        }

        java.util.List<ProcessRecord> stubs = new java.util.ArrayList<>();
        // The loop fills vpids 200 through 250, 51 records in all. Each gets pid 100000 plus its
        // vpid, so every record has a distinct pid.
        for (int vpid = 200; vpid <= 250; vpid++) {
            ProcessRecord process = new ProcessRecord(new ApplicationInfo(), "com.example.stub" + vpid, 10000, vpid);
            process.pid = 100000 + vpid;
            registry.addProcess(process);
            stubs.add(process);
        }
        final int[] vpid = {0};
        // The search runs on a daemon thread joined for at most five seconds, so a search that
        // never ends cannot hang the build. If it has not finished by then, vpid[0] is still 0 and
        // the assert fails.
        Thread search = new Thread(() -> vpid[0] = registry.allocateVpid(true));
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertEquals(-1, vpid[0]);
        for (ProcessRecord process : stubs) {
            registry.removeProcess(process);
        }
    }
}
