/*
 * Wraps a List so that it crosses a Parcel in one piece. writeToParcel writes the list with
 * writeList, and the Parcel constructor reads it back with readArrayList using this class's
 * loader. The element classes must therefore be loadable by that loader.
 */
package com.seltatra.gaia.os;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Parcelables handed over a Binder call in one piece.
 */
public class ParceledListSliceG<T> implements Parcelable {
    public static final Creator<ParceledListSliceG> CREATOR = new Creator<ParceledListSliceG>() {
        @Override
        public ParceledListSliceG createFromParcel(Parcel source) {
            return new ParceledListSliceG(source);
        }

        @Override
        public ParceledListSliceG[] newArray(int size) {
            return new ParceledListSliceG[size];
        }
    };
    private final List<T> mList;

    /**
     * Keeps the given list itself, not a copy, and getList returns that same object.
     */
    public ParceledListSliceG(List<T> list) {
        mList = list;
    }

    @SuppressWarnings("unchecked")
    protected ParceledListSliceG(Parcel in) {
        // The list comes back as an ArrayList, and a null list written by writeList reads back as
        // null.
        mList = in.readArrayList(ParceledListSliceG.class.getClassLoader());
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mList);
    }
}
