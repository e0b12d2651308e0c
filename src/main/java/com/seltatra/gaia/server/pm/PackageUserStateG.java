/*
 * Holds one guest package's installed, hidden and launched flags for one user, plus two sets of
 * component names, and copies them through a Parcel. The Parcel constructor must read in exactly
 * the order writeToParcel writes.
 */
package com.seltatra.gaia.server.pm;

import android.os.Parcel;

import java.util.HashSet;

/**
 * Per-user state of one guest package: installed, hidden, launched, and the components whose
 * enabled state was changed for this user.
 */
public class PackageUserStateG {
    public boolean installed;
    public boolean hidden;
    public boolean launched;
    public HashSet<String> enabledComponents;
    public HashSet<String> disabledComponents;

    public PackageUserStateG() {
    }

    PackageUserStateG(Parcel in) {
        // Flags are stored as ints, 1 or 0, and any non-zero int reads back as true.
        installed = in.readInt() != 0;
        hidden = in.readInt() != 0;
        launched = in.readInt() != 0;
        enabledComponents = readSet(in);
        disabledComponents = readSet(in);
    }

    void writeToParcel(Parcel out) {
        out.writeInt(installed ? 1 : 0);
        out.writeInt(hidden ? 1 : 0);
        out.writeInt(launched ? 1 : 0);
        writeSet(out, enabledComponents);
        writeSet(out, disabledComponents);
    }

    private static HashSet<String> readSet(Parcel in) {
        // The count that writeSet wrote comes first, and -1 stands for null, so a null set and an
        // empty set stay distinct: -1 reads back as null and 0 as an empty set.
        int n = in.readInt();
        if (n < 0) return null;
        HashSet<String> set = new HashSet<>(n);
        while (n-- > 0) set.add(in.readString());
        return set;
    }

    private static void writeSet(Parcel out, HashSet<String> set) {
        if (set == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(set.size());
        for (String s : set) out.writeString(s);
    }

    @Override
    public String toString() {
        // The component sets are left out of this text.
        return "{installed=" + installed + ", hidden=" + hidden + ", launched=" + launched + "}";
    }
}
