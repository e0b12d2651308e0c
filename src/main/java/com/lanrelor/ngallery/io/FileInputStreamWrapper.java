package com.lanrelor.ngallery.io;

import com.lanrelor.ngallery.crypto.FileCipher;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Presents the original bytes of a vault file: the header is skipped on open.
 */
public class FileInputStreamWrapper extends FilterInputStream {

    public FileInputStreamWrapper(FileInputStream in) throws IOException {
        super(in);
        long skipped = 0;
        while (skipped < FileCipher.HEADER_LENGTH) {
            long n = in.skip(FileCipher.HEADER_LENGTH - skipped);
            if (n <= 0) {
                in.close();
                throw new IOException("not a vault file");
            }
            skipped += n;
        }
    }
}
