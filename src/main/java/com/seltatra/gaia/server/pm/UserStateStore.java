/*
 * Stores the per-user states of one guest package in a file named user-states in that package's
 * app directory, through the versioned parcel store. The file is tagged with the characters of
 * MAGIC and version 1, and its content is the SparseArray of states that PackageSettingG writes
 * and reads.
 */
package com.seltatra.gaia.server.pm;

import android.os.Parcel;
import android.util.SparseArray;

import com.seltatra.gaia.helper.VersionedParcelStore;
import com.seltatra.gaia.os.StoragePaths;

import java.io.File;
import java.util.Arrays;

/**
 * Per-package file of the per-user states (file version 6 and later of the package list).
 */
class UserStateStore extends VersionedParcelStore {

    private static final int CURRENT_VERSION = 1;
    private static final char[] MAGIC = new char[]{'v', 'u', 's', 't'};

    UserStateStore(String pkg) {
        super(new File(StoragePaths.getAppDir(pkg), "user-states"));
    }

    @Override
    public int getCurrentVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public void writeMagic(Parcel p) {
        p.writeCharArray(MAGIC);
    }

    @Override
    public boolean verifyMagic(Parcel p) {
        return Arrays.equals(p.createCharArray(), MAGIC);
    }

    @Override
    public boolean onVersionConflict(int fileVersion, int currentVersion) {
        // Answers false whatever the file and current versions are.
        return false;
    }

    @Override
    public void onLoadFailed() {
        // A file that fails to load is deleted.
        getFile().delete();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeContent(Object data, Parcel p) {
        PackageSettingG.writeUserStates(p, (SparseArray<PackageUserStateG>) data);
    }

    @Override
    public Object readContent(Parcel p) {
        return PackageSettingG.readUserStates(p);
    }
}
