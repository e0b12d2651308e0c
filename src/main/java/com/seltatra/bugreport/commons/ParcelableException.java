/*
 * Flattens any Throwable into three strings so it can be written to a Parcel and rebuilt on the
 * other side. The receiver gets a ParcelableException holding the original class name and the
 * formatted stack trace. It does not get the original exception type or its cause.
 */
package com.seltatra.bugreport.commons;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * A Throwable carried across a Binder call: its class name, message and stack trace.
 */
public class ParcelableException extends Exception implements Parcelable {

    public final String className;
    public final String stackTrace;

    public ParcelableException(Throwable t) {
        super(t.getMessage());
        className = t.getClass().getName();
        stackTrace = Log.getStackTraceString(t);
    }

    /**
     * Reads in the same order that writeToParcel writes: message, class name, stack trace.
     * Changing one side alone misaligns the fields.
     */
    protected ParcelableException(Parcel in) {
        super(in.readString());
        className = in.readString();
        stackTrace = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
        dest.writeString(className);
        dest.writeString(stackTrace);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this static CREATOR to rebuild instances and arrays of them.
     */
    public static final Creator<ParcelableException> CREATOR = new Creator<ParcelableException>() {
        @Override
        public ParcelableException createFromParcel(Parcel in) {
            return new ParcelableException(in);
        }

        @Override
        public ParcelableException[] newArray(int size) {
            return new ParcelableException[size];
        }
    };
}
