/*
 * Answers bug reports inside the same process by logging them at error level through Logger; get
 * hands out the one instance created with the class.
 */
package com.seltatra.gaia.server;

import android.os.Bundle;

import com.seltatra.bugreport.commons.ParcelableException;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * The bug reporter of the process itself: writes each report to the log.
 */
public class LocalBugReporter extends IBugReporter.Stub {
    private static final String TAG = GaiaConstants.getTagForClass(LocalBugReporter.class);
    private static final LocalBugReporter INSTANCE = new LocalBugReporter();

    public static IBugReporter get() {
        return INSTANCE;
    }

    @Override
    public void report(ParcelableException e, String type, String module, String message, Bundle extras) {
        // A null exception is logged as null; otherwise its class name and message come first,
        // then the stack trace after a newline.
        Logger.error(TAG, "report type=", type, " module=", module, " message=", message,
                " extras=", extras, " exception=", e != null ? e.className + ": " + e.getMessage() + "\n" + e.stackTrace : null);
    }
}
