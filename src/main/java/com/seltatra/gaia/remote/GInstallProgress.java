package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/**
 * Install progress of one package: moves from one value to another over a time span, or sits
 * at a value set directly.
 */
public class GInstallProgress implements Parcelable {
    public static final Creator<GInstallProgress> CREATOR = new Creator<GInstallProgress>() {
        @Override
        public GInstallProgress createFromParcel(Parcel source) {
            return new GInstallProgress(source);
        }

        @Override
        public GInstallProgress[] newArray(int size) {
            return new GInstallProgress[size];
        }
    };
    private String pkgName;
    private float from;
    private float to;
    private int durationMs;
    private long startTime;

    public GInstallProgress() {
    }

    protected GInstallProgress(Parcel in) {
        pkgName = in.readString();
        from = in.readFloat();
        to = in.readFloat();
        durationMs = in.readInt();
        startTime = in.readLong();
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public synchronized void setProgresses(float from, float to, int durationMs) {
        this.from = from;
        this.to = to;
        this.durationMs = durationMs;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void setProgress(float progress) {
        setProgresses(progress, progress, 0);
    }

    /**
     * The value from the start of the span, moved linearly towards its end and held there
     * once the span is over; a span of no length stays at its start.
     */
    public synchronized float getProgress() {
        if (durationMs <= 0) {
            return from;
        }
        float part = (SystemClock.elapsedRealtime() - startTime) / (float) durationMs;
        return from + (to - from) * Math.min(1f, part);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeFloat(from);
        dest.writeFloat(to);
        dest.writeInt(durationMs);
        dest.writeLong(startTime);
    }
}
