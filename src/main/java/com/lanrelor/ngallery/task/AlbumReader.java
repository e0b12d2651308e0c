/*
 * Queries MediaStore and turns each surviving row into an AlbumFile. Each file is added both to
 * one all-media folder and to a folder keyed by its parent directory. Folders come out in the
 * order their first file is met, after the all-media folder, and every file list is sorted again
 * before returning.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.callback.ValueCallback;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone's pictures and videos from MediaStore, grouped by folder (bucket), newest first.
 * Folder 0 always holds every file. The callbacks, when given, pick the files by size, MIME type
 * and date; hidden files (a path part starting with ".") are left out unless includeHidden.
 */
public class AlbumReader {
    /**
     * Order matters: read fetches columns by index (0 path, 1 name, 2 title, 3 MIME type, 4
     * bucket, 5 date, 6 and 7 location, 8 size), so both arrays must keep this layout.
     */
    private static final String[] IMAGE_COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.SIZE,
    };
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.SIZE,
    };

    private Context context;
    private ValueCallback<Long> sizeFilter;
    private ValueCallback<String> mimeFilter;
    private ValueCallback<Long> dateFilter;
    private boolean includeHidden;

    public AlbumReader(Context context, ValueCallback<Long> sizeFilter, ValueCallback<String> mimeFilter,
                       ValueCallback<Long> dateFilter, boolean includeHidden) {
        this.context = context;
        this.sizeFilter = sizeFilter;
        this.mimeFilter = mimeFilter;
        this.dateFilter = dateFilter;
        this.includeHidden = includeHidden;
    }

    public ArrayList<AlbumFolder> loadImages() {
        // LinkedHashMap keeps folders in first-seen order. In loadAll, images are read first, so a
        // folder holding only videos comes after every folder met in the image pass.
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = newAllFolder();
        read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, AlbumFile.TYPE_IMAGE, all, folders);
        return collect(all, folders);
    }

    public ArrayList<AlbumFolder> loadVideos() {
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = newAllFolder();
        read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, AlbumFile.TYPE_VIDEO, all, folders);
        return collect(all, folders);
    }

    public ArrayList<AlbumFolder> loadAll() {
        Map<String, AlbumFolder> folders = new LinkedHashMap<>();
        AlbumFolder all = newAllFolder();
        read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, AlbumFile.TYPE_IMAGE, all, folders);
        // Both passes share all and folders, so a directory holding photos and videos becomes one
        // folder that counts both.
        read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, AlbumFile.TYPE_VIDEO, all, folders);
        return collect(all, folders);
    }

    private AlbumFolder newAllFolder() {
        AlbumFolder all = new AlbumFolder();
        all.setName(context.getString(R.string.gallery_all_media));
        return all;
    }

    private void read(Uri uri, String[] columns, int mediaType, AlbumFolder all, Map<String, AlbumFolder> folders) {
        // Sorted on DATE_MODIFIED descending, so within one pass the rows arrive newest first and
        // set the folder order.
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null, missing on disk or not a regular file are skipped, so
                // stale MediaStore entries never appear.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String mimeType = cursor.getString(3);
                long date = cursor.getLong(5);
                long size = cursor.getLong(8);
                // A null filter accepts everything, and a row must pass every filter given; the
                // date filter sees seconds here. "/sdcard/.thumbs/a.jpg" contains "/." and is
                // dropped unless includeHidden is set.
                if ((sizeFilter != null && !sizeFilter.accept(size))
                        || (mimeFilter != null && !mimeFilter.accept(mimeType))
                        || (dateFilter != null && !dateFilter.accept(date))
                        || (!includeHidden && path.contains(File.separator + "."))) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                file.setName(cursor.getString(1));
                file.setTitle(cursor.getString(2));
                file.setBucketName(cursor.getString(4));
                // MediaStore gives DATE_MODIFIED in seconds, and AlbumFile keeps milliseconds like
                // File.lastModified.
                file.setModifyDate(date * 1000);
                file.setLatitude(cursor.getFloat(6));
                file.setLongitude(cursor.getFloat(7));
                file.setSize(size);
                file.setMediaType(mediaType);
                file.setEncrypted(false);

                // The same AlbumFile instance goes into the all-media folder and its directory's
                // folder, so a change such as checked shows in both.
                ArrayList<AlbumFile> one = new ArrayList<>();
                one.add(file);
                all.addAlbumFiles(one);
                String dir = new File(path).getParent();
                AlbumFolder folder = folders.get(dir);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setId(dir);
                    // Uses the bucket display name when MediaStore has one, else the directory's
                    // last path part.
                    folder.setName(cursor.getString(4) != null ? cursor.getString(4) : new File(dir).getName());
                    folders.put(dir, folder);
                }
                folder.addAlbumFiles(one);
            }
        } finally {
            cursor.close();
        }
    }

    private ArrayList<AlbumFolder> collect(AlbumFolder all, Map<String, AlbumFolder> folders) {
        ArrayList<AlbumFolder> result = new ArrayList<>();
        // The all-media folder always comes first, even when no file passed the filters.
        result.add(all);
        for (AlbumFolder folder : folders.values()) {
            sortNewestFirst(folder.getAlbumFiles());
            result.add(folder);
        }
        sortNewestFirst(all.getAlbumFiles());
        return result;
    }

    private static void sortNewestFirst(ArrayList<AlbumFile> files) {
        Collections.sort(files, new Comparator<AlbumFile>() {
            @Override
            public int compare(AlbumFile a, AlbumFile b) {
                // Compares lastModified read from disk at sort time, not the stored modifyDate, so
                // files from both passes interleave by date. Putting b before a makes the order
                // descending.
                return Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified());
            }
        });
    }
}
