/*
 * Holds one crash report in public mutable fields: the exception, its message and stack trace
 * text, a package name and an extras bundle, all set unchecked by the constructor.
 */
package com.seltatra.bugreport.commons;

import android.os.Bundle;

public class CrashReportData {
    public ParcelableException exception;
    public String message;
    public String stackTrace;
    public String packageName;
    public Bundle extras;

    public CrashReportData(ParcelableException exception, String message, String stackTrace, String packageName, Bundle extras) {
        this.exception = exception;
        this.message = message;
        this.stackTrace = stackTrace;
        this.packageName = packageName;
        this.extras = extras;
    }
}
