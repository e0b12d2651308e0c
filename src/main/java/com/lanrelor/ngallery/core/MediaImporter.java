/*
 * Starts an EncryptTask on the shared thread-pool executor with deleteSource set, so several
 * imports can run in parallel. It returns the task at once for the caller to track or cancel.
 */
package com.lanrelor.ngallery.core;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.task.EncryptTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves files into an album in the vault format: the originals are removed.
 */
public class MediaImporter {
    public static EncryptTask importFiles(Context context, ArrayList<AlbumFile> files, File destDir,
                                          EncryptTask.EncryptListener listener) {
        EncryptTask.EncryptParams params = new EncryptTask.EncryptParams();
        params.files = files;
        params.destDir = destDir;
        params.deleteSource = true;
        EncryptTask task = new EncryptTask(context, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task;
    }
}
