/*
 * Persists one object to a file as a marshalled Parcel holding the magic, then an int version,
 * then the content, and reads it back in that same order. save builds the Parcel through the
 * subclass hooks writeMagic and writeContent, then writes its bytes, logging any failure instead
 * of throwing it. load reads the whole file and unmarshalls it. It then checks the magic with
 * verifyMagic and the version with onVersionConflict, and passes what remains to readContent. Any
 * failure there is logged, reported through onLoadFailed, and gives null.
 */
package com.seltatra.gaia.helper;

import android.os.Parcel;

import com.seltatra.gaia.helper.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file holding one object written into a Parcel: magic, version (int), content. Subclasses
 * supply the magic, the version and the content layout.
 */
public abstract class VersionedParcelStore {

    private static final String TAG = "VersionedParcelStore";

    private final File file;

    public VersionedParcelStore(File file) {
        this.file = file;
    }

    public abstract int getCurrentVersion();

    public abstract void writeMagic(Parcel p);

    /**
     * Must consume exactly what writeMagic wrote, because load reads the version from wherever
     * this leaves the parcel position.
     */
    public abstract boolean verifyMagic(Parcel p);

    /** Returns true to read a file of another version anyway. */
    public abstract boolean onVersionConflict(int fileVersion, int currentVersion);

    /**
     * Called by load after the failure is logged and just before it returns null; a missing file
     * returns null without calling it.
     */
    public abstract void onLoadFailed();

    public abstract void writeContent(Object data, Parcel p);

    public abstract Object readContent(Parcel p);

    public File getFile() {
        return file;
    }

    public void save(Object data) {
        Parcel p = Parcel.obtain();
        try {
            writeMagic(p);
            // The version follows the magic directly, which is where load expects it after
            // verifyMagic.
            p.writeInt(getCurrentVersion());
            writeContent(data, p);
            File parent = file.getParentFile();
            // Missing directories are created so the first save to a new path can succeed; if
            // mkdirs fails, the open below throws and the failure is logged.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(p.marshall());
            }
        } catch (Exception e) {
            Logger.error(TAG, "save " + file + " failed", e);
        } finally {
            p.recycle();
        }
    }

    /** Null when the file is missing or cannot be read; onLoadFailed runs in the latter case. */
    public Object load() {
        if (!file.exists()) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            // The whole file is read into one array sized by its length on disk.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int off = 0;
                // Loops because read may return fewer bytes than asked; off counts the bytes
                // filled so far.
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    // A file that ends before its reported length becomes an IOException and goes
                    // to the catch below.
                    if (n < 0) throw new IOException("short read " + file);
                    off += n;
                }
            }
            p.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // the magic is read.
            p.setDataPosition(0);
            if (!verifyMagic(p)) {
                throw new IOException("bad magic " + file);
            }
            int version = p.readInt();
            // Example: a file of version 2 with current version 3 is read only if
            // onVersionConflict(2, 3) returns true; otherwise it is refused.
            if (version != getCurrentVersion() && !onVersionConflict(version, getCurrentVersion())) {
                throw new IOException("version " + version + " refused " + file);
            }
            return readContent(p);
        } catch (Exception e) {
            Logger.error(TAG, "load " + file + " failed", e);
            onLoadFailed();
            return null;
        } finally {
            // The Parcel is recycled on every path, including the return from inside the try.
            p.recycle();
        }
    }
}
