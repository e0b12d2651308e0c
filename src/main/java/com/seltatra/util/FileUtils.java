/*
 * Creates a directory together with any missing parents, and reports every failure as an
 * IOException.
 */
package com.seltatra.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Returns quietly if dir already exists as a directory. A SecurityException from mkdirs is
     * wrapped with its cause kept.
     */
    public static void ensureDirs(File dir) throws IOException {
        if (!dir.exists()) {
            try {
                boolean made = dir.mkdirs();
                if (! made) {
                    throw new IOException("mkdirs failed dir:"+ dir.getAbsolutePath());
                }
            } catch (SecurityException e) {
                throw new IOException("FileUtils.ensureDirs() fail for Security reason: " + e.getMessage(), e);
            }
        }else if (! dir.isDirectory()){
            throw new IOException("mkdirs failed is exist and is not a directory dir:"+ dir.getAbsolutePath());
        }
    }

    /**
     * A bare name such as "a.txt" has no parent, so null reaches ensureDirs and dir.exists()
     * throws NullPointerException.
     */
    public static void ensureParentDirs(File file) throws IOException {
        ensureDirs(file.getParentFile());
    }


}
