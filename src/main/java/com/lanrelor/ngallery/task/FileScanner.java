/*
 * Scans directories on the file system into AlbumFolder and AlbumFile models, one directory level
 * at a time. collectFolders turns each non-hidden subdirectory of a path into a folder and fills
 * it through loadFiles. loadFiles treats the folder id as the directory path and fills it from
 * collectFiles. collectFiles builds one AlbumFile per non-hidden media file, setting media type,
 * path, names, date, size and the encrypted flag from the file itself. All methods are static and
 * keep no state.
 */
package com.lanrelor.ngallery.task;

import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {
    private static final String TAG = TagUtils.getTag(FileScanner.class);

    public static void loadFiles(AlbumFolder folder) {
        // -1 is the mode used when none is given.
        loadFiles(folder, -1);
    }

    public static void loadFiles(AlbumFolder folder, int mode) {
        String parentPath = folder.getId();
        ArrayList<AlbumFile> files = new ArrayList<AlbumFile>();
        collectFiles(files, parentPath, mode);
        // An empty directory leaves the folder's file list untouched rather than adding an empty
        // list.
        if (!files.isEmpty()) {
            folder.addAlbumFiles(files);
        }
    }

    public static boolean isMediaFile(File file) {
        // Directories are excluded even if their name looks like media.
        return file.isFile() && FileTypeUtils.isMedia(file.getAbsolutePath());
    }

    public static boolean isVideoFile(File file) {
        // A file counts as video if either its path or its MIME type says so; collectFiles treats
        // every other media file as an image.
        return FileTypeUtils.isVideo(file.getAbsolutePath()) || FileTypeUtils.isVideoType(
                FileTypeUtils.getMimeType(file.getAbsolutePath()));
    }

    public static void collectFiles(ArrayList<AlbumFile> files, String path, int mode) {
        List<File> fileList = FileUtils.listFiles(path);
        // A path that cannot be listed yields no entries and no error for the caller.
        if (fileList == null) {
            Logger.debug(TAG, "list " + path + " is null");
            return;
        }
        for (File file : fileList) {
            if (!isMediaFile(file)) {
                continue;
            }
            String fileName = file.getName();
            //跳过. 开头的文件
            if (fileName.startsWith(".")) {
                continue;
            }
            AlbumFile albumFile = new AlbumFile();

            // Codes match EncryptTask: AlbumFile.TYPE_VIDEO for video, TYPE_IMAGE for the rest.
            if (isVideoFile(file)) {
                albumFile.setMediaType(AlbumFile.TYPE_VIDEO);
            } else {
                albumFile.setMediaType(AlbumFile.TYPE_IMAGE);
            }
            albumFile.setPath(file.getPath());
            albumFile.setName(FileUtils.getFileName(file));
            albumFile.setTitle(FileUtils.getFileTitle(file));
            // The bucket name comes from the scanned directory path, so every file from one call
            // shares it.
            albumFile.setBucketName(FileUtils.getFileName(path));
            albumFile.setModifyDate(file.lastModified());
            // Location is not read from the file; it is set to zero.
            albumFile.setLatitude(0.0F);
            albumFile.setLongitude(0.0F);
            albumFile.setSize(file.length());
            // Any file not judged plain is marked encrypted.
            if (FileTypeUtils.isPlain(file.getAbsolutePath())) {
                albumFile.setEncrypted(false);
            } else {
                albumFile.setEncrypted(true);
            }
            files.add(albumFile);
        }
    }

    public static void collectFolders(ArrayList<AlbumFolder> subfolders, String path) {
        List<File> fileList = FileUtils.listFiles(path);
        if (fileList == null) {
            return;
        }
        // Only direct children are visited; nested subdirectories are not turned into folders.
        for (File f : fileList) {
            if (!f.isDirectory()) {
                continue;
            }
            String fileName = f.getName();
            //跳过. 开头的文件
            if (fileName.startsWith(".")) {
                continue;
            }
            AlbumFolder subfolder = new AlbumFolder();
            subfolder.setId(f.getAbsolutePath());
            subfolder.setName(f.getName());
            loadFiles(subfolder);
            // Subfolders are added even when they hold no media files.
            subfolders.add(subfolder);
        }
    }
}
