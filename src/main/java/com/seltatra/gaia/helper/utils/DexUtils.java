/*
 * Validates dex code. checkDex opens an apk and tests its classes.dex, isValidDex checks the
 * header magic and the Adler-32 checksum, and readAll drains a stream into a byte array. In
 * checkDex, any I/O failure counts as invalid.
 */
package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.remote.ApkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Checks on the dex code inside apks. */
public class DexUtils {

    /** Whether the apk holds a loadable classes.dex (valid header and checksum). */
    public static boolean checkDex(ApkInfo apk) {
        try (ZipFile zip = new ZipFile(apk.apkPath)) {
            // Only the entry named classes.dex is checked; classes2.dex and later entries are not.
            ZipEntry entry = zip.getEntry("classes.dex");
            if (entry == null) {
                return false;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return isValidDex(readAll(in));
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** "dex\n" + 3-digit version + "\0", and the Adler-32 at offset 8 matches the bytes from 12 on. */
    public static boolean isValidDex(byte[] dex) {
        // Input shorter than 0x70 bytes is rejected before any header byte is read. Bytes 4 to 6
        // are not checked, only the terminating zero at 7.
        if (dex.length < 0x70 || dex[0] != 'd' || dex[1] != 'e' || dex[2] != 'x' || dex[3] != '\n'
                || dex[7] != 0) {
            return false;
        }
        // The stored checksum is little-endian, so bytes 01 02 03 04 at offsets 8 to 11 read as
        // 0x04030201.
        long stored = (dex[8] & 0xffL) | (dex[9] & 0xffL) << 8 | (dex[10] & 0xffL) << 16 | (dex[11] & 0xffL) << 24;
        Adler32 adler = new Adler32();
        // The checksum covers everything after its own field, from offset 12 to the end.
        adler.update(dex, 12, dex.length - 12);
        return adler.getValue() == stored;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
