package com.seltatra.gaia.remote;

import android.content.BroadcastReceiver;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for a broadcast kept open by goAsync while a guest handles it. The PendingResult stays
 * in the process that made this object, filed under a token of its own; a copy sent to a guest
 * and back carries the same token, so finish() on any copy in that process finishes the
 * broadcast, once, with the result code, data and extras the copy carries.
 */
public class PendingResultData implements Parcelable {
    private static final Map<IBinder, BroadcastReceiver.PendingResult> sResults = new HashMap<>();

    public static final Creator<PendingResultData> CREATOR = new Creator<PendingResultData>() {
        @Override
        public PendingResultData createFromParcel(Parcel source) {
            return new PendingResultData(source);
        }

        @Override
        public PendingResultData[] newArray(int size) {
            return new PendingResultData[size];
        }
    };
    public IBinder mToken;
    public int mResultCode;
    public String mResultData;
    public Bundle mResultExtras;

    public PendingResultData(BroadcastReceiver.PendingResult result) {
        mToken = new Binder();
        mResultCode = result.getResultCode();
        mResultData = result.getResultData();
        mResultExtras = result.getResultExtras(false);
        synchronized (sResults) {
            sResults.put(mToken, result);
        }
    }

    protected PendingResultData(Parcel in) {
        mToken = in.readStrongBinder();
        mResultCode = in.readInt();
        mResultData = in.readString();
        mResultExtras = in.readBundle(getClass().getClassLoader());
    }

    public void finish() {
        BroadcastReceiver.PendingResult result;
        synchronized (sResults) {
            result = sResults.remove(mToken);
        }
        if (result != null) {
            if (mResultCode != result.getResultCode() || !TextUtils.equals(mResultData, result.getResultData())
                    || mResultExtras != result.getResultExtras(false)) {
                result.setResult(mResultCode, mResultData, mResultExtras);
            }
            result.finish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mToken);
        dest.writeInt(mResultCode);
        dest.writeString(mResultData);
        dest.writeBundle(mResultExtras);
    }
}
