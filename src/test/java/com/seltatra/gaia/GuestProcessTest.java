package com.seltatra.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.DownloadManagerProxy;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IContentProvider;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.app.SystemServiceRegistry;
import android.content.Intent;
import android.content.Context;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.Looper;
import android.os.Process;
import android.os.health.HealthStats;
import android.os.health.SystemHealthManager;

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.IGuestAppThread;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.HookRegistry;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.client.ipc.BugReporterProxy;
import com.seltatra.gaia.client.ipc.ServiceFetcher;
import com.seltatra.gaia.client.stub.GuestProviderStub;
import com.seltatra.gaia.server.internal.GuestActivityManager;
import com.seltatra.gaia.server.internal.ProcessRecord;
import com.seltatra.gaia.server.internal.ServiceRecordRegistry;

import com.seltatra.gaia.guest.App;
import com.seltatra.gaia.guest.Receiver;
import com.seltatra.gaia.guest.Worker;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.server.pm.PackageManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A guest's process: its start, hooks and bug reports; its services and receivers reach its thread. */
@RunWith(RobolectricTestRunner.class)
public class GuestProcessTest {
    /** ActivityThread.H's messages for a service's creation and start. */
    private static final int CREATE_SERVICE = 114;
    private static final int SERVICE_ARGS = 115;
    public static final String GUEST = "com.seltatra.gaia.guest";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Object downloadFetcher;

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Installs the test guest (its classes are com.seltatra.gaia.guest's) and launches it in a guest process. */
    private static Application launchGuest(java.io.File dir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.io.File apk = TestApks.installOnPhone(app, dir, GUEST, "Guest", 1);
        assertTrue(GuestAppRepository.getInstance().installPackage(apk.getPath(), 4).success);
        App.created = 0;
        ReflectionHelpers.setField(ClientContext.get(), "mProcessName", app.getPackageName() + ":guest0");
        Intent launch = GuestAppRepository.getInstance().getLaunchIntent(GUEST, 0);
        assertEquals(0, ActivityManagerProxy.getInstance().startGuestActivity(launch, 0));
        return app;
    }

    /** The download hook swaps a fetcher of a static registry that Robolectric resets after each test. */
    public static Map<String, Object> fetchers() {
        return ReflectionHelpers.getStaticField(SystemServiceRegistry.class, "SYSTEM_SERVICE_FETCHERS");
    }

    @Before
    public void keepTheDownloadFetcher() {
        downloadFetcher = fetchers().get(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void endTheGuestProcess() {
        endGuestProcess(downloadFetcher);
    }

    /** A guest process lives in the test's JVM here: it ends with the test, with its hooks and records. */
    public static void endGuestProcess(Object downloadFetcher) {
        fetchers().put(Context.DOWNLOAD_SERVICE, downloadFetcher);
        ReflectionHelpers.<Map<?, ?>>getField(HookRegistry.getInstance(), "hooks").clear();
        ServiceRecordRegistry registry = ServiceRecordRegistry.getInstance();
        for (ProcessRecord process : registry.getProcessesByPackage(GUEST, 0)) {
            registry.removeRecordsForProcess(process);
            registry.removeProcess(process);
        }
        ReflectionHelpers.setField(ClientContext.get(), "mProcessName", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The guest process runs the guest's Application once; a query through the container reaches its provider. */
    @Test
    public void guestProcessRunsTheGuestApplicationAndItsProviderAnswersQueries() throws Exception {
        Application app = launchGuest(tmp.newFolder());
        assertEquals(1, App.created);
        assertEquals(GUEST, App.packageName);

        ProviderInfo info = PackageManagerService.getInstance().resolveContentProvider(GUEST + ".data", 0, 0);
        IContentProvider provider = (IContentProvider) ActivityManagerProxy.getInstance().getContentProvider(0, info);
        Cursor rows = provider.query(app.getAttributionSource(), Uri.parse("content://" + GUEST + ".data/items"), null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("row of /items", rows.getString(0));
    }

    /** In the guest process the system health manager answers a snapshot of one uid, or of several, with empty stats. */
    @Test
    public void systemHealthSnapshotsAnswerEmptyStatsInTheGuestProcess() throws Exception {
        Application app = launchGuest(tmp.newFolder());
        SystemHealthManager health = (SystemHealthManager) app.getSystemService(Context.SYSTEM_HEALTH_SERVICE);
        // Robolectric's shadow answers these calls itself; the manager's own code runs here as on a phone.
        HealthStats mine = Shadow.directlyOn(health, SystemHealthManager.class, "takeUidSnapshot",
                ClassParameter.from(int.class, Process.myUid()));
        assertEquals(0, mine.getMeasurementKeyCount());
        HealthStats[] stats = Shadow.directlyOn(health, SystemHealthManager.class, "takeUidSnapshots",
                ClassParameter.from(int[].class, new int[] {Process.myUid(), Process.myUid() + 1}));
        assertEquals(2, stats.length);
        assertEquals(0, stats[1].getTimerKeyCount());
    }

    /** A broadcast the container sends to the guest's manifest receiver runs it; the ordered result comes back. */
    @Test
    public void broadcastToTheGuestReceiverRunsItAndTheOrderedResultComesBack() throws Exception {
        Instrumentation host = ActivityThread.currentActivityThread().getInstrumentation();
        launchGuest(tmp.newFolder());
        // The guest process shares the host's ActivityThread here, and Robolectric keeps registered
        // receivers per Instrumentation: the host's, where the container registered them, goes back.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mInstrumentation", host);
        final String[] result = new String[1];
        Receiver.received = null;
        GuestActivityManager.getInstance().sendOrderedBroadcastAsUser(ComponentUtils.wrapBroadcastIntent(
                new Intent(GUEST + ".PING"), 0), null, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, 0, null, null);
        for (int i = 0; i < 300 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(GUEST + ".PING", Receiver.received.getAction());
        assertEquals("pong from " + GUEST, result[0]);
    }

    /**
     * The guest's service runs its life in the guest process: created once for a start and a bind,
     * unbound (an unbind that answered true makes the next bind a rebind), destroyed once when
     * stopped, created afresh by a later bind, and destroyed when the last client of a bound-only
     * service unbinds.
     */
    @Test
    public void theGuestServiceIsStartedBoundUnboundAndStoppedInTheGuestProcess() throws Exception {
        Application app = launchGuest(tmp.newFolder());
        Worker.created = Worker.unbound = Worker.rebound = Worker.destroyed = 0;
        Intent service = new Intent().setClassName(GUEST, GUEST + ".Worker").putExtra("n", 7);
        assertNotNull(ActivityManagerProxy.getInstance().startService(null, service, null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.created);
        assertEquals(7, Worker.started.getIntExtra("n", 0));

        final IBinder[] bound = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        ActivityManagerProxy proxy = ActivityManagerProxy.getInstance();
        proxy.bindService(app, service, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.created);
        assertEquals(Worker.BINDER.getInterfaceDescriptor(), bound[0].getInterfaceDescriptor());

        assertTrue(proxy.unbindService(app, connection));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.unbound);
        proxy.bindService(app, service, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.rebound);
        assertTrue(proxy.unbindService(app, connection));
        assertEquals(1, proxy.stopService(null, service, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Worker.unbound);
        assertEquals(1, Worker.destroyed);

        // bound again after the stop: a new instance, kept by its client, destroyed when it unbinds
        bound[0] = null;
        proxy.bindService(app, service, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Worker.created);
        assertNotNull(bound[0]);
        assertEquals(1, proxy.stopService(null, service, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.destroyed);
        assertTrue(proxy.unbindService(app, connection));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Worker.unbound);
        assertEquals(2, Worker.destroyed);
    }

    /** Two clients bind the guest's service with one intent: it is unbound when the last of them unbinds. */
    @Test
    public void theGuestServiceIsUnboundWhenItsLastClientUnbinds() throws Exception {
        Application app = launchGuest(tmp.newFolder());
        Worker.unbound = 0;
        Intent service = new Intent().setClassName(GUEST, GUEST + ".Worker");
        ActivityManagerProxy proxy = ActivityManagerProxy.getInstance();
        ServiceConnection[] clients = new ServiceConnection[2];
        for (int i = 0; i < 2; i++) {
            clients[i] = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            proxy.bindService(app, service, clients[i], Context.BIND_AUTO_CREATE);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(proxy.unbindService(app, clients[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Worker.unbound);
        assertTrue(proxy.unbindService(app, clients[1]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Worker.unbound);
    }

    @Test
    public void broadcastAndServiceStartReachTheLaunchedGuestProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.example.seven";
        java.io.File apk = TestApks.installOnPhone(app, tmp.newFolder(), pkg, pkg, 1);
        GuestAppRepository repo = GuestAppRepository.getInstance();
        assertTrue(repo.installPackage(apk.getPath(), 0).success);
        assertTrue(ActivityManagerProxy.getInstance().startGuestActivity(repo.getLaunchIntent(pkg, 0), 0) >= 0);

        ActivityManagerProxy.getInstance().broadcastIntent(new Intent(pkg + ".PING"), 0);
        for (int i = 0; i < 300 && !logged("no guest receiver loaded for"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(logged("no guest receiver loaded for"));

        // This process is not named as a stub process, so no guest is bound: its application thread
        // gets the create and start messages with no guest runtime to run them; they are dropped.
        Handler guestThread = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mH");
        assertNotNull(ActivityManagerProxy.getInstance().startService(null, new Intent().setClassName(pkg, pkg + ".Worker"), null, 0));
        assertTrue(guestThread.hasMessages(CREATE_SERVICE));
        assertTrue(guestThread.hasMessages(SERVICE_ARGS));
        guestThread.removeMessages(CREATE_SERVICE);
        guestThread.removeMessages(SERVICE_ARGS);
    }

    /** Installing another guest sends PACKAGE_ADDED for it to a launched guest's receiver, through its process thread. */
    @Test
    public void installingAGuestSendsPackageAddedToALaunchedGuestsReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GuestAppRepository repo = GuestAppRepository.getInstance();
        String pkg = "com.example.nine";
        assertTrue(repo.installPackage(TestApks.installOnPhone(app, tmp.newFolder(), pkg, pkg, 1).getPath(), 0).success);
        assertTrue(ActivityManagerProxy.getInstance().startGuestActivity(repo.getLaunchIntent(pkg, 0), 0) >= 0);
        ProcessRecord process = ServiceRecordRegistry.getInstance().getProcessesByPackage(pkg, 0).get(0);
        IGuestAppThread thread = process.client;
        List<Intent> received = new CopyOnWriteArrayList<>();
        process.client = (IGuestAppThread) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGuestAppThread.class}, (proxy, method, args) -> {
                    if (method.getName().equals("scheduleReceiver")) {
                        received.add((Intent) args[2]);
                    }
                    return method.invoke(thread, args);
                });
        try {
            String added = "com.example.ten";
            assertTrue(repo.installPackage(TestApks.installOnPhone(app, tmp.newFolder(), added, added, 1).getPath(), 0).success);
            // nine's own PACKAGE_ADDED may still reach it first: look for ten's among what it got
            Intent tenAdded = null;
            for (int i = 0; i < 300 && tenAdded == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                for (Intent intent : received) {
                    if (("package:" + added).equals(intent.getDataString())) {
                        tenAdded = intent;
                    }
                }
            }
            assertNotNull(tenAdded);
            assertEquals(Intent.ACTION_PACKAGE_ADDED, tenAdded.getAction());
        } finally {
            process.client = thread;
        }
    }

    /**
     * A guest process's start installs the system-service hooks; a hooked call carries the host
     * package in place of the guest's. Where nothing is published in the process, a guest's bug
     * report and an activity manager call reach the server through the main process's provider.
     */
    @Test
    public void guestProcessStartInstallsTheHooksAndReportsReachTheReporter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object displayManager = DisplayManagerGlobal.getInstance();
        final String[] packageSeen = new String[1];
        IDisplayManager recording = (IDisplayManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDisplayManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("createVirtualDisplay")) {
                        packageSeen[0] = (String) args[3];
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        ReflectionHelpers.setField(displayManager, "mDm", recording);
        ReflectionHelpers.setField(ClientContext.get(), "mProcessName", app.getPackageName() + ":guest1");
        Map<String, IBinder> published = ReflectionHelpers.getStaticField(ServiceFetcher.class, "sServices");
        published.remove("activity");
        published.remove("bug_reporter");
        Bundle extras = new Bundle();
        extras.putString(GaiaConstants.ExtraKeys.PKG_KEY, "com.example.guest");
        assertNotNull(new GuestProviderStub.Guest1().call(GaiaConstants.ProcessInitNames.PROCESS_INIT_TAG, null, extras));

        IDisplayManager hooked = ReflectionHelpers.getField(displayManager, "mDm");
        hooked.createVirtualDisplay(null, null, null, "com.example.guest");
        assertEquals(app.getPackageName(), packageSeen[0]);
        Map<String, IBinder> services = ReflectionHelpers.getStaticField(ServiceManager.class, "sCache");
        for (String name : new String[] {Context.DROPBOX_SERVICE, Context.FINGERPRINT_SERVICE, Context.DEVICE_POLICY_SERVICE}) {
            assertTrue(name, Proxy.isProxyClass(services.get(name).queryLocalInterface("").getClass()));
        }

        BugReporterProxy.getInstance().reportException(new IllegalStateException("guest fault"), "com.example.guest",
                "MAIN", "LOAD_ERROR", null);
        assertTrue(logged("guest fault"));
        assertFalse(ActivityManagerProxy.getInstance().isPackageInstalled("com.example.guest"));
        assertSame(GuestActivityManager.getInstance(), ServiceFetcher.getService("activity"));
        assertTrue(app.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManagerProxy);
    }
}
