/*
 * The provider whose call method sets up a stub process for a guest. On the init method name, it
 * installs the hooks and binds the guest runtime, both only in a guest process. It then returns
 * this process's pid and a GuestAppThread binder. The server drives the process through that
 * binder afterwards: it asks for the application thread, gets back the process record binder it
 * sent, and has the bound guest runtime publish providers and run receivers. The ContentProvider
 * data methods do nothing, and the nested Guest0 to Guest63 classes only supply distinct class
 * names.
 */
package com.seltatra.gaia.client.stub;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.HookRegistry;
import com.seltatra.gaia.client.IGuestAppThread;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.core.GuestRuntime;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.remote.PendingResultData;

/**
 * The provider of a stub process: {@code Guest<N>} (authority GaiaConstants.getAuthorityWithId(N))
 * runs in {@code :guest<N>}. The server calls it to start the process and gets back the process's
 * pid and its IGuestAppThread.
 */
public class GuestProviderStub extends ContentProvider {
    private static final String TAG = GaiaConstants.getTagForClass(GuestProviderStub.class);

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name answers null and leaves the process untouched.
        if (!GaiaConstants.ProcessInitNames.PROCESS_INIT_TAG.equals(method)) {
            return null;
        }
        // Hooks are injected before the guest runtime is bound. Outside a guest process neither
        // step runs, yet the pid and binder reply below is still built.
        if (ClientContext.get().isGuestProcess()) {
            HookRegistry.getInstance().injectAll();
            // extras must not be null on the init call, because it is read without a check both
            // here and below. A missing VUID key reads as 0.
            GuestRuntime.bind(extras.getString(GaiaConstants.ExtraKeys.PKG_KEY),
                    extras.getString(GaiaConstants.ExtraKeys.PROCESS_KEY), extras.getInt(GaiaConstants.ExtraKeys.VUID_KEY));
        }
        // The record binder comes from the server; it is only held and handed back through
        // getProcessRecordBinder, and it is null when the key is missing.
        IBinder processRecord = extras.getBinder(GaiaConstants.ExtraKeys.GUEST_PROCESS_RECORD_KEY);
        Logger.info(TAG, "init process ", extras.getString(GaiaConstants.ExtraKeys.PROCESS_KEY),
                " for ", extras.getString(GaiaConstants.ExtraKeys.PKG_KEY));
        Bundle result = new Bundle();
        // The pid of this stub process, sent back to the server in the reply.
        result.putInt(GaiaConstants.ExtraKeys.PID_KEY, Process.myPid());
        // Each init call builds a new GuestAppThread holding the record binder from that call's
        // extras.
        result.putBinder(GaiaConstants.ExtraKeys.CLIENT_KEY, new GuestAppThread(processRecord));
        return result;
    }

    /** The guest process's control binder for the server. */
    private static class GuestAppThread extends IGuestAppThread.Stub {
        /**
         * Set once at construction and returned unchanged on every request.
         */
        private final IBinder processRecord;

        GuestAppThread(IBinder processRecord) {
            this.processRecord = processRecord;
        }

        @Override
        public IBinder getAppThread() {
            // Returns the application-thread binder of the main thread object held by
            // ClientContext, read through ActivityThreadN.
            return ActivityThreadN.G.getApplicationThread.call(ClientContext.get().getMainThread());
        }

        @Override
        public IBinder getProcessRecordBinder() {
            return processRecord;
        }

        /** The guest's provider, installed in the process; null where no guest is bound. */
        @Override
        public IBinder publishProvider(ProviderInfo info) {
            // Delegates to the runtime that the init call bound. A process never bound to a guest
            // answers null, so the caller must accept a missing provider.
            if (GuestRuntime.get() != null) {
                return GuestRuntime.get().publishProvider(info);
            }
            Logger.warn(TAG, "publishProvider: no guest provider loaded for ", info.name);
            return null;
        }

        /** The guest's receiver runs where a guest is bound; elsewhere the broadcast is finished at once. */
        @Override
        public void scheduleReceiver(String processName, ComponentName component, Intent intent, PendingResultData resultData) {
            // A bound runtime takes over the broadcast, including sending its result.
            if (GuestRuntime.get() != null) {
                GuestRuntime.get().scheduleReceiver(component, intent, resultData);
                return;
            }
            Logger.warn(TAG, "scheduleReceiver: no guest receiver loaded for ", component);
            // Without a guest runtime, the pending result is sent back through
            // ActivityManagerProxy right away; with null resultData, no reply is sent.
            if (resultData != null) {
                ActivityManagerProxy.getInstance().sendPendingResult(resultData);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Reports success without any setup; the process's work is done in call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The data methods answer null or 0 for every uri, because this provider serves no data.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Guest0 through Guest63 add no behavior; each is a separate provider class, so index N has
     * its own class name.
     */
    public static class Guest0 extends GuestProviderStub {}
    public static class Guest1 extends GuestProviderStub {}
    public static class Guest2 extends GuestProviderStub {}
    public static class Guest3 extends GuestProviderStub {}
    public static class Guest4 extends GuestProviderStub {}
    public static class Guest5 extends GuestProviderStub {}
    public static class Guest6 extends GuestProviderStub {}
    public static class Guest7 extends GuestProviderStub {}
    public static class Guest8 extends GuestProviderStub {}
    public static class Guest9 extends GuestProviderStub {}
    public static class Guest10 extends GuestProviderStub {}
    public static class Guest11 extends GuestProviderStub {}
    public static class Guest12 extends GuestProviderStub {}
    public static class Guest13 extends GuestProviderStub {}
    public static class Guest14 extends GuestProviderStub {}
    public static class Guest15 extends GuestProviderStub {}
    public static class Guest16 extends GuestProviderStub {}
    public static class Guest17 extends GuestProviderStub {}
    public static class Guest18 extends GuestProviderStub {}
    public static class Guest19 extends GuestProviderStub {}
    public static class Guest20 extends GuestProviderStub {}
    public static class Guest21 extends GuestProviderStub {}
    public static class Guest22 extends GuestProviderStub {}
    public static class Guest23 extends GuestProviderStub {}
    public static class Guest24 extends GuestProviderStub {}
    public static class Guest25 extends GuestProviderStub {}
    public static class Guest26 extends GuestProviderStub {}
    public static class Guest27 extends GuestProviderStub {}
    public static class Guest28 extends GuestProviderStub {}
    public static class Guest29 extends GuestProviderStub {}
    public static class Guest30 extends GuestProviderStub {}
    public static class Guest31 extends GuestProviderStub {}
    public static class Guest32 extends GuestProviderStub {}
    public static class Guest33 extends GuestProviderStub {}
    public static class Guest34 extends GuestProviderStub {}
    public static class Guest35 extends GuestProviderStub {}
    public static class Guest36 extends GuestProviderStub {}
    public static class Guest37 extends GuestProviderStub {}
    public static class Guest38 extends GuestProviderStub {}
    public static class Guest39 extends GuestProviderStub {}
    public static class Guest40 extends GuestProviderStub {}
    public static class Guest41 extends GuestProviderStub {}
    public static class Guest42 extends GuestProviderStub {}
    public static class Guest43 extends GuestProviderStub {}
    public static class Guest44 extends GuestProviderStub {}
    public static class Guest45 extends GuestProviderStub {}
    public static class Guest46 extends GuestProviderStub {}
    public static class Guest47 extends GuestProviderStub {}
    public static class Guest48 extends GuestProviderStub {}
    public static class Guest49 extends GuestProviderStub {}
    public static class Guest50 extends GuestProviderStub {}
    public static class Guest51 extends GuestProviderStub {}
    public static class Guest52 extends GuestProviderStub {}
    public static class Guest53 extends GuestProviderStub {}
    public static class Guest54 extends GuestProviderStub {}
    public static class Guest55 extends GuestProviderStub {}
    public static class Guest56 extends GuestProviderStub {}
    public static class Guest57 extends GuestProviderStub {}
    public static class Guest58 extends GuestProviderStub {}
    public static class Guest59 extends GuestProviderStub {}
    public static class Guest60 extends GuestProviderStub {}
    public static class Guest61 extends GuestProviderStub {}
    public static class Guest62 extends GuestProviderStub {}
    /**
     * Guest63 is the highest index; no provider class exists for 64 or above.
     */
    public static class Guest63 extends GuestProviderStub {}
}
