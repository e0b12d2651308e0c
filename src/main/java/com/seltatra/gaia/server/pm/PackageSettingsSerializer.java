/*
 * Reads and writes the list of package settings to the package-list file through a versioned
 * parcel store, marked with a four-character magic. When the file's version differs from the
 * current one, it keeps the file's version so each setting is read in that file's layout. A failed
 * load deletes the file and restores the factory state. GMS packages are left out when reading.
 */
package com.seltatra.gaia.server.pm;

import android.os.Parcel;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PackageFilters;
import com.seltatra.gaia.helper.VersionedParcelStore;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.os.StoragePaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PackageSettingsSerializer extends VersionedParcelStore {

    private static final int CURRENT_VERSION = 9;

    private static final String TAG = GaiaConstants.getTagForClass(PackageSettingsSerializer.class);

    private static final char[] MAGIC = new char[]{'v', 'p', 'k', 'g'};

    /**
     * Holds the version of the file last loaded when it differed from the current one, and 9
     * otherwise. PackageSettingsManager checks it to decide whether user states are stored
     * separately.
     */
    private int version = CURRENT_VERSION;

    PackageSettingsSerializer() {
        super(StoragePaths.getPackageListFile());
    }

    public int getVersion() {
        return version;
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
        Logger.debug(TAG, "onVersionConflict fileVersion:", fileVersion, " currentVersion:", currentVersion);
        version = fileVersion;
        return true;
    }

    @Override
    public void onLoadFailed() {
        getFile().delete();
        PackageManagerServiceImpl.getInstance().restoreFactoryState();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeContent(Object data, Parcel parcel) {
        List<PackageSettingG> list = (List<PackageSettingG>) data;
        writePackageList(list, parcel);
    }

    @Override
    public Object readContent(Parcel parcel) {
        return readPackageList(parcel);
    }

    public void writePackageList(List<PackageSettingG> pkgSettings, Parcel p) {
        synchronized (this) {
            // The count comes first, so readPackageList knows how many settings follow.
            p.writeInt(pkgSettings.size());
            for (PackageSettingG pkg : pkgSettings) {
                pkg.writeToParcel(p, 0);
            }
        }
    }

    public List<PackageSettingG> readPackageList(Parcel p) {
        int count = p.readInt();
        List<PackageSettingG> list = new ArrayList<>();
        // Each setting is read even when it is skipped, so the parcel stays aligned. For example,
        // a count of 3 with one GMS entry yields a list of 2. The skipped entry is then gone from
        // the next save, which writes only cached packages.
        while (count-- > 0) {
            PackageSettingG pkg = PackageSettingG.CREATOR.readVersioned(p, version);
            if (PackageFilters.isGmsPackage(pkg.getAppInfo().packageName)) {
                Logger.info(TAG, "gms skip");
                continue;
            }
            list.add(pkg);
        }
        return list;
    }
}
