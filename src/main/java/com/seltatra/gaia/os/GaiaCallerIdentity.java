package com.seltatra.gaia.os;

import android.os.Binder;

/** Who is calling into the container server. */
public class GaiaCallerIdentity {

    public static int getCallingPid() {
        return Binder.getCallingPid();
    }
}
