package com.seltatra.gaia.helper.compat;

import android.app.IApplicationThread;
import android.os.IBinder;
import android.os.IInterface;

/** Interfaces of the framework's binders. */
public class BinderUtils {

    /** A process's IApplicationThread from its binder, null for null. */
    public static IInterface getThreadInterface(IBinder binder) {
        return IApplicationThread.Stub.asInterface(binder);
    }
}
