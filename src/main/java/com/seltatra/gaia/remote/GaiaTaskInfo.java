/*
 * Packs a guest task's id, starting intent and bottom and top activity names for a Binder call,
 * writing and reading the four fields in one fixed order. The fields are public and mutable, and
 * ActivityDispatcher moves topActivity on a stored instance as activities come up.
 */
package com.seltatra.gaia.remote;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guest task: its id, the intent that started it and its bottom and top activities.
 */
public class GaiaTaskInfo implements Parcelable {
    public static final Creator<GaiaTaskInfo> CREATOR = new Creator<GaiaTaskInfo>() {
        @Override
        public GaiaTaskInfo createFromParcel(Parcel source) {
            return new GaiaTaskInfo(source);
        }

        @Override
        public GaiaTaskInfo[] newArray(int size) {
            return new GaiaTaskInfo[size];
        }
    };
    public int taskId;
    public Intent baseIntent;
    public ComponentName baseActivity;
    public ComponentName topActivity;

    public GaiaTaskInfo(int taskId, Intent baseIntent, ComponentName baseActivity, ComponentName topActivity) {
        this.taskId = taskId;
        this.baseIntent = baseIntent;
        this.baseActivity = baseActivity;
        this.topActivity = topActivity;
    }

    /**
     * Each parcelable is read with the class loader of its declared type, and a null written by
     * writeParcelable reads back as null, so any of the three may be absent.
     */
    protected GaiaTaskInfo(Parcel in) {
        taskId = in.readInt();
        baseIntent = in.readParcelable(Intent.class.getClassLoader());
        baseActivity = in.readParcelable(ComponentName.class.getClassLoader());
        topActivity = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        // The order must match the Parcel constructor: the int first, then the intent, then the
        // base component and the top component.
        dest.writeParcelable(baseIntent, flags);
        dest.writeParcelable(baseActivity, flags);
        dest.writeParcelable(topActivity, flags);
    }
}
