package com.seltatra.gaia.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import com.seltatra.gaia.remote.PendingResultData;

interface IGuestAppThread {
    IBinder getAppThread();
    IBinder getProcessRecordBinder();
    IBinder publishProvider(in ProviderInfo info);
    void scheduleReceiver(String processName, in ComponentName component, in Intent intent, in PendingResultData resultData);
}
