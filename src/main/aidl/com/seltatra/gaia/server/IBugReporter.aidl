package com.seltatra.gaia.server;

import android.os.Bundle;
import com.seltatra.bugreport.commons.ParcelableException;

interface IBugReporter {
    void report(in ParcelableException e, String type, String module, String message, in Bundle extras);
}
