/*
 * Runs the export in the background and reports through ExportListener on the main thread. Each
 * AlbumFile of the first params object is copied in turn, and a file whose name cannot be decoded
 * or whose copy fails is skipped. The rest are collected as the AlbumFile objects passed in, with
 * their paths unchanged. onPostExecute chooses between success and failure from that list and the
 * batch stored in files.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.crypto.FileCipher;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Exports each file to the params' destination directory under its decoded name. Plain files are
 * copied byte for byte, other files go through cryptCopy, and each result is announced to the
 * media scanner.
 */
public class ExportTask extends AsyncTask<EncryptTask.EncryptParams, Void, ArrayList<AlbumFile>> {

    private static final String TAG = TagUtils.getTag(ExportTask.class);
    private ExportListener listener;
    private Context context;
    /**
     * Holds the batch from doInBackground for the failure check in onPostExecute.
     */
    private ArrayList<AlbumFile> files;

    public ExportTask(Context context, ExportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(EncryptTask.EncryptParams... params) {
        ArrayList<AlbumFile> exportedFiles = new ArrayList<AlbumFile>();
        // The do/while(false) runs its body exactly once.
        do {
            EncryptTask.EncryptParams ep = params[0];
            files = ep.files;
            for (AlbumFile file : ep.files) {
                String newFileName = FileTypeUtils.decodeName(file.getName());
                if (newFileName == null) {
                    Logger.warn(TAG, "decode name exeception. " + file.getName());
                    continue;
                }
                File exportedFile = new File(ep.destDir, newFileName);
                Logger.debug(TAG, " export " + file.getPath() + " to " + exportedFile);
                boolean copied;
                if (FileTypeUtils.isPlain(file.getPath())) {
                    // The callback always returns true, so the copy is never stopped early.
                    copied = FileUtils.copy(file.getPath(), exportedFile.getAbsolutePath(), new FileUtils.CopyCallback() {
                        @Override
                        public boolean shouldContinue() {
                            return true;
                        }
                    });
                } else {
                    copied = FileUtils.cryptCopy(file.getPath(), exportedFile.getAbsolutePath(), FileCipher.HEADER_LENGTH);
                }
                if (!copied) {
                    continue;
                }
                // The source AlbumFile is recorded, not the exported file; only files that copied
                // are added and announced to the scanner.
                exportedFiles.add(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(exportedFile)));
            }
        } while (false);
        return exportedFiles;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> exportedFiles) {
        // Nothing of a non-empty batch was exported: that is a failure, not a success.
        if (exportedFiles.isEmpty() && !files.isEmpty()) {
            super.onPostExecute(exportedFiles);
            listener.onExportFailed(files);
            return;
        }
        // A partial batch, or an empty input batch, reaches onExported with whatever was exported.
        onExported(exportedFiles);
    }

    /**
     * The parameter shadows the files field and holds the exported list. Calls the base
     * onPostExecute before the listener.
     */
    protected void onExported(ArrayList<AlbumFile> files) {
        super.onPostExecute(files);
        listener.onExported(files);
    }

    /**
     * onExported receives the exported files, onExportFailed the batch that failed.
     */
    public interface ExportListener {
        void onExported(ArrayList<AlbumFile> files);

        void onExportFailed(ArrayList<AlbumFile> files);
    }
}
