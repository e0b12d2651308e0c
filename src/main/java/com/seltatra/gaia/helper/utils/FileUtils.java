/*
 * File helpers for installing and storing guest files. They cover recursive deletion that does not
 * descend through symlinked directories, POSIX chmod from an octal mode, and directory creation
 * with or without a mode. A buffered copy reports progress and turns a full-disk failure into
 * DiskNoSpaceException.
 */
package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.interfaces.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** File helpers of the container's install and storage code. */
public class FileUtils {

    /** Deletes a file or a directory tree; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        // A null or missing path already has nothing left, so it counts as success.
        if (file == null || !file.exists()) {
            return true;
        }
        // A symlink to a directory is deleted as a link, and its target's contents are left alone.
        if (file.isDirectory() && !isSymlink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored here; a child that stays behind makes the final
                    // delete of this non-empty directory fail.
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(File dir) {
        return deleteRecursively(dir);
    }

    public static boolean isSymlink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }

    /** Sets the owner/group/other rwx bits of the path to those of the octal mode. */
    public static void chmod(String path, int mode) throws IOException {
        // Bit i of mode maps to bits[i]. Example: 0755 is binary 111101101, which sets owner rwx,
        // group r-x and others r-x. Bits above the ninth are ignored.
        PosixFilePermission[] bits = {
                PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
                PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
                PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ};
        Set<PosixFilePermission> perms = new HashSet<>();
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << i)) != 0) {
                perms.add(bits[i]);
            }
        }
        // Replaces the whole permission set of the path, including bits not named in mode.
        Files.setPosixFilePermissions(Paths.get(path), perms);
    }

    public static void ensureDir(File dir) throws IOException {
        // isDirectory is checked again after mkdirs fails, because the directory may have appeared
        // in between; only a path that still is no directory throws.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    /** Creates the parent directories of path. */
    public static void prepareFilePath(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
    }

    /** Creates the parent directories of path and gives each one created the mode. */
    public static void ensureParentDirs(String path, int mode) throws IOException {
        // The absolute path gives a relative name a parent chain to walk up.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent == null || parent.isDirectory()) {
            return;
        }
        // Recursing first creates ancestors from the top down, each with mkdir and then chmod.
        // Directories that already exist keep their mode.
        ensureParentDirs(parent.getPath(), mode);
        if (!parent.mkdir() && !parent.isDirectory()) {
            throw new IOException("Unable to create directory " + parent);
        }
        chmod(parent.getPath(), mode);
    }

    /** Copies src to dst, telling the listener (may be null) the fraction copied so far. */
    public static void copyFile(File src, File dst, ProgressListener listener) throws IOException {
        // The length is taken before copying. A zero-length source gets no progress calls, which
        // also avoids dividing by zero.
        long total = src.length();
        long done = 0;
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    listener.onProgress((float) done / total);
                }
            }
        } catch (IOException e) {
            // Only failures inside the try are mapped. A message naming ENOSPC or "No space left"
            // becomes DiskNoSpaceException, and other failures pass through unchanged.
            throw DiskNoSpaceException.check(e);
        }
    }
}
