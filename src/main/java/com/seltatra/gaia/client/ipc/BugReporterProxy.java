/*
 * Sends exception reports to a reporter chosen on each call. When ClientContext says connecting to
 * the server is enabled, it uses the remote "bug_reporter" service fetched through ServiceFetcher,
 * and otherwise LocalBugReporter. The throwable is wrapped in a ParcelableException before being
 * passed on, and a RemoteException while reporting is only logged.
 */
package com.seltatra.gaia.client.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.bugreport.commons.ParcelableException;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.IBugReporter;
import com.seltatra.gaia.server.LocalBugReporter;

public class BugReporterProxy {
    private static final String TAG = GaiaConstants.getTagForClass(BugReporterProxy.class);

    private ServiceFetcher<IBugReporter> bugReporterService =
            new ServiceFetcher<>("bug_reporter", IBugReporter.class,
                    new ServiceFetcher.ProxyFactory<IBugReporter>() {
                        @Override
                        public IBugReporter createProxy(IBinder binder) {
                            return IBugReporter.Stub.asInterface(binder);
                        }
                    });

    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to obtain
     * one.
     */
    private static BugReporterProxy instance = new BugReporterProxy();

    public static BugReporterProxy getInstance() {
        return instance;
    }

    private BugReporterProxy() {

    }

    private IBugReporter getService() {

        // The setting is checked on every call, so a change to isConnectServerEnabled takes effect
        // on the next report.
        if (ClientContext.get().isConnectServerEnabled()) {
            return bugReporterService.get();

        } else {
            // report through the local reporter
            return LocalBugReporter.get();
        }
    }

    public void reportException(Throwable e, String type, String module, String message, Bundle bundle) {
        try {
            // ParcelableException wraps the throwable so it can be passed as a parcelable to
            // whichever reporter getService chose.
            getService().report(new ParcelableException(e), type, module, message, bundle);
        } catch (RemoteException rme) {
            Logger.error(TAG, "report", rme);
        }
    }
}
