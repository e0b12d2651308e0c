package com.lanrelor.ngallery.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.lanrelor.ngallery.model.AlbumFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Exports each file to the configured export directory under its decoded name. Plain files are
 * copied byte for byte, other files go through cryptCopy, and each result is announced to the
 * media scanner.
 */
public class ExportTask extends AsyncTask<EncryptTask.EncryptParams, Void, ArrayList<AlbumFile>> {

    private static final String TAG = Logger.getTag(ExportTask.class);
    private ExportListener listener;
    private Context context;

    public ExportTask(Context context, ExportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(EncryptTask.EncryptParams... params) {
        ArrayList<AlbumFile> exportedFiles = null;
        do {
            // Only the first params entry is read, and any further entries are ignored.
            EncryptTask.EncryptParams ep = params[0];
            for (AlbumFile file : ep.files) {
                String newFileName = FileTypeUtils.decodeName(file.getName());
                // A file whose name cannot be decoded is logged and skipped, and the rest of the
                // batch still runs.
                if (newFileName == null) {
                    Logger.warn(TAG, "decode name exeception. " + file.getName());
                    continue;
                }
                File exportedFile = new File(GalleryLauncher.getConfig().getExportDir(), newFileName);
                Logger.debug(TAG, " export " + file.getPath() + " to " + exportedFile);
                if (FileTypeUtils.isPlain(file.getPath())) {
                    // The callback always returns true, so the copy is never interrupted part way.
                    FileUtils.copy(file.getPath(), exportedFile.getAbsolutePath(), new FileUtils.CopyCallback() {
                        @Override
                        public boolean shouldContinue() {
                            return true;
                        }
                    });
                } else {
                    FileUtils.cryptCopy(file.getPath(), exportedFile.getAbsolutePath(), 32);
                }
                // Asks the system media scanner to index the new file so it shows up in other
                // gallery apps.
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
        onExported(exportedFiles);
    }

    protected void onExported(ArrayList<AlbumFile> files) {
        super.onPostExecute(files);
        listener.onExported(files);
    }

    /**
     * Both callbacks receive the list delivered to onPostExecute.
     */
    public interface ExportListener {
        void onExported(ArrayList<AlbumFile> files);

        void onExportFailed(ArrayList<AlbumFile> files);
    }
}
