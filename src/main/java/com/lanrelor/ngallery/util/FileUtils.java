/*
 * Provides null-tolerant checks, recursive deletion, sorted directory listing, name helpers and
 * byte copies of files. All copying goes through copyFrom. It creates missing parent folders, can
 * skip a leading byte count, and polls an optional CopyCallback before writing each chunk. copy,
 * cryptCopy and the fallback branch of move are thin wrappers over it. I/O failures during a copy
 * come back as false, and a path that cannot be listed comes back as null.
 */
package com.lanrelor.ngallery.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the gallery. Copies poll a CopyCallback and stop when it says so.
 */
public class FileUtils {

    /**
     * Polled once for each chunk read; returning false ends the copy and deletes the partial
     * target.
     */
    public interface CopyCallback {
        boolean shouldContinue();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * Works depth first, so children are removed before their folder. The result only says whether
     * the top folder went away, and that fails if any child could not be deleted.
     */
    public static boolean deleteFolder(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean createDirectory(File dir) {
        return dir.mkdirs();
    }

    public static List<File> listFiles(String path) {
        return listFiles(path, null);
    }

    /**
     * Folders first, then files, each by name. Null when the path cannot be listed.
     */
    public static List<File> listFiles(String path, FileFilter filter) {
        File[] files = filter == null ? new File(path).listFiles() : new File(path).listFiles(filter);
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: [b.jpg, Zeta/, a/] sorts to [a/, Zeta/, b.jpg]; folders come first, and
                // names are compared ignoring case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getFileTitle(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot whole: .nomedia stays .nomedia, while
        // a.b.jpg gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean copy(String src, String dst, CopyCallback callback) {
        return copyFrom(src, dst, 0, callback);
    }

    /**
     * Writes the bytes of src from offset on, i.e. the original media of a vault file whose
     * header is offset bytes long.
     */
    public static boolean cryptCopy(String src, String dst, int offset) {
        return copyFrom(src, dst, offset, null);
    }

    public static boolean move(String src, String dst, CopyCallback callback) {
        return move(new File(src), new File(dst), callback);
    }

    /**
     * Renames, or copies and deletes across file systems. A file moved onto itself stays as it
     * is.
     */
    public static boolean move(File src, File dst, CopyCallback callback) {
        // Comparing absolute files makes a relative path and the absolute path it resolves to
        // count as the same file.
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return src.exists();
        }
        if (!src.exists()) {
            return false;
        }
        // renameTo can fail, for example across file systems; the copy-then-delete path below
        // handles that case.
        if (src.renameTo(dst)) {
            return true;
        }
        return copyFrom(src.getAbsolutePath(), dst.getAbsolutePath(), 0, callback) && src.delete();
    }

    private static boolean copyFrom(String src, String dst, long offset, CopyCallback callback) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        // If mkdirs fails, opening the output stream below throws, and the copy returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            long skipped = 0;
            // skip may move fewer bytes than asked, so it is looped. A call that moves nothing
            // ends with false before any target file is opened.
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    return false;
                }
                skipped += n;
            }
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at end of input, so an empty source yields an empty target and true.
            while ((n = in.read(buffer)) > 0) {
                if (callback != null && !callback.shouldContinue()) {
                    // The stream is closed first so the partial target can be deleted before
                    // reporting false.
                    out.close();
                    dstFile.delete();
                    return false;
                }
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure removes the target, which may be partly written.
            dstFile.delete();
            return false;
        } finally {
            closeQuietly(in);
            // Closing out again after a cancellation has no further effect, and null streams are
            // skipped.
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
