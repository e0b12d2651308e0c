/*
 * Hands out a uid per package and keeps the assignments on disk across restarts. Packages are
 * keyed by their shared user id when they have one, otherwise by package name. The map and the
 * counter are written with Java serialization, counter first, to a main file. The previous main
 * file is copied to a backup before each write, and reload falls back to that backup.
 */
package com.seltatra.gaia.server.internal;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.server.pm.PackageG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class UidAllocator {
    private static final String TAG = GaiaConstants.getTagForClass(UidAllocator.class);

    private final HashMap<String, Integer> uidByPackage;
    private int nextUid;

    public UidAllocator() {
        uidByPackage = new HashMap<>();
        // The counter is pre-incremented in allocateUid, so with nothing loaded the first uid
        // handed out is 10001.
        nextUid = 10000;
    }

    public void reload() {
        uidByPackage.clear();
        // The backup is read only when the main file is missing or cannot be read as an int
        // followed by a map.
        if (!readFromFile(StoragePaths.getUidListFile())) {
            readFromFile(StoragePaths.getUidListBackupFile());
        }
    }

    private boolean readFromFile(File file) {
        if (!file.exists()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(file); ObjectInputStream is = new ObjectInputStream(in)) {
            nextUid = is.readInt();
            HashMap map = (HashMap) is.readObject();
            uidByPackage.putAll(map);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void saveToFile() {

        File uidFile = StoragePaths.getUidListFile();
        File backupFile = StoragePaths.getUidListBackupFile();
        // Copying the old file aside before overwriting lets reload fall back to the previous
        // contents if the new write leaves the main file unreadable.
        if (uidFile.exists()) {
            if (backupFile.exists() && !backupFile.delete()) {
                Logger.warn(TAG, "Warning: Unable to delete the expired file --\n " + backupFile.getPath());
            }
            try {
                FileUtils.copyFile(uidFile, backupFile, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (FileOutputStream out = new FileOutputStream(uidFile); ObjectOutputStream os = new ObjectOutputStream(out)) {
            os.writeInt(nextUid);
            os.writeObject(uidByPackage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int allocateUid(PackageG packageG) {
        // Packages that declare the same shared user id share one key, so they all receive the
        // same uid.
        String pkg = packageG.mSharedUserId;
        if (pkg == null) {
            pkg = packageG.packageName;
        }
        synchronized (uidByPackage) {
            Integer uid = uidByPackage.get(pkg);
            if (uid != null) {
                Logger.debug(TAG, "found vuid(%d) for pkg(%s)", uid, pkg);
                return uid;
            }
            // Only a new key changes state and is saved at once. A key already present returns its
            // uid without writing the file.
            uid = ++nextUid;
            uidByPackage.put(pkg, uid);
            Logger.debug(TAG, "generate vuid(%d) for pkg(%s)", uid, pkg);
            saveToFile();
            return uid;
        }

    }

}
