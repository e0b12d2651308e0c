package com.seltatra.bugreport.commons;

import android.os.Bundle;

/**
 * Fields are public and mutable. The constructor stores each argument as passed, with no null
 * checks or copying.
 */
public class CrashReportData {
    public ParcelableException exception;
    public String message;
    public String stackTrace;
    public String packageName;
    public Bundle extras;

    public CrashReportData(ParcelableException th, String str, String str2, String str3, Bundle bundle) {
        this.exception = th;
        this.message = str;
        this.stackTrace = str2;
        this.packageName = str3;
        this.extras = bundle;
    }
}
