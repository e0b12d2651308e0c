/*
 * Builds a free absolute path for a new photo or video in a directory, named from the current
 * local time. A numeric suffix is added when that name is taken.
 */
package com.lanrelor.ngallery.file;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fresh capture paths in an album directory.
 */
public class MediaFileNames {
    public static String createPhotoPath(File dir) {
        return createPath(dir, "IMG_", ".jpg");
    }

    public static String createVideoPath(File dir) {
        return createPath(dir, "VID_", ".mp4");
    }

    private static String createPath(File dir, String prefix, String extension) {
        // Creates the directory and any missing parents first; if the directory already exists,
        // nothing changes.
        dir.mkdirs();
        String base = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, base + extension);
        // A second capture in the same second gets base + "_1", a third "_2", and so on until a
        // name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + extension);
        }
        return file.getAbsolutePath();
    }
}
