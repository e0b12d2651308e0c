package com.seltatra.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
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

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.client.ipc.BugReporterProxy;
import com.seltatra.gaia.client.ipc.ServiceFetcher;
import com.seltatra.gaia.client.stub.GuestProviderStub;
import com.seltatra.gaia.server.internal.GuestActivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

/** A guest's process: its start, hooks and bug reports; its services and receivers reach its thread. */
@RunWith(RobolectricTestRunner.class)
public class GuestProcessTest {
    /** ActivityThread.H's messages for a service's creation and start. */
    private static final int CREATE_SERVICE = 114;
    private static final int SERVICE_ARGS = 115;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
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

        // The guest process's application thread gets the create and start messages; the platform's
        // handling of them would load the guest's own code, which the JVM can't, so they are dropped.
        Handler guestThread = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mH");
        assertNotNull(ActivityManagerProxy.getInstance().startService(null, new Intent().setClassName(pkg, pkg + ".Worker"), null, 0));
        assertTrue(guestThread.hasMessages(CREATE_SERVICE));
        assertTrue(guestThread.hasMessages(SERVICE_ARGS));
        guestThread.removeMessages(CREATE_SERVICE);
        guestThread.removeMessages(SERVICE_ARGS);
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
        // The download hook swaps a fetcher of a static registry that Robolectric resets after each test.
        Map<String, Object> fetchers = ReflectionHelpers.getStaticField(SystemServiceRegistry.class, "SYSTEM_SERVICE_FETCHERS");
        Object downloadFetcher = fetchers.get(Context.DOWNLOAD_SERVICE);
        ReflectionHelpers.setField(ClientContext.get(), "mProcessName", app.getPackageName() + ":guest1");
        Map<String, IBinder> published = ReflectionHelpers.getStaticField(ServiceFetcher.class, "sServices");
        published.remove("activity");
        published.remove("bug_reporter");
        try {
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
            assertTrue(Proxy.isProxyClass(fetchers.get(Context.DOWNLOAD_SERVICE).getClass()));
        } finally {
            fetchers.put(Context.DOWNLOAD_SERVICE, downloadFetcher);
            ReflectionHelpers.setField(ClientContext.get(), "mProcessName", app.getPackageName());
        }
    }
}
