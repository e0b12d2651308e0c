/*
 * Writes the header, then streams the source unchanged in 64 KiB chunks. It creates missing parent
 * folders first and removes a half-written destination when copying fails.
 */
package com.lanrelor.ngallery.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The vault format: a HEADER_LENGTH-byte header (magic and original length) before the original
 * bytes, unchanged. Readers skip the header (FileInputStreamWrapper, FileUtils.cryptCopy, the
 * video frame fetcher and the player's data source).
 */
public class FileCipher {
    public static final int HEADER_LENGTH = 32;
    private static final byte[] MAGIC = {'N', 'G', 'V', 'A', 'U', 'L', 'T', 1};

    public static void encryptCopy(String srcPath, String dstPath) throws IOException {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // The header is 32 bytes: eight magic bytes, then the source length as a big-endian long;
        // the last 16 bytes stay zero.
        ByteBuffer header = ByteBuffer.allocate(HEADER_LENGTH);
        header.put(MAGIC);
        // The length is taken before the file is opened; for a missing source it is 0, and
        // FileInputStream then throws.
        header.putLong(src.length());
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                out.write(header.array());
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // Closing before the delete lets the partial file be removed; the input is still
                // closed by the finally block.
                out.close();
                dst.delete();
                throw e;
            }
            out.close();
        } finally {
            in.close();
        }
    }
}
