/*
 * Encrypts a batch of gallery files into a destination directory on a background thread. Each
 * file's name, stripped of a leading dot, is placed in destDir and turned into an encrypted path,
 * and FileCipher writes the encrypted copy there. The original AlbumFile object is then given its
 * media type, encrypted flag, new path and name, and collected. A file with no name, no encrypted
 * path or a failed copy is skipped and left unchanged. onPostExecute reports either the successes
 * or, when none succeeded, the whole input batch as failed.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrelor.ngallery.crypto.FileCipher;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EncryptTask extends AsyncTask<EncryptTask.EncryptParams, Void, ArrayList<AlbumFile>> {

    private static final String TAG = TagUtils.getTag(EncryptTask.class);
    private EncryptListener listener;
    private Context context;
    /**
     * Set from the params in doInBackground and read in onPostExecute, to tell an all-failed batch
     * from an empty one.
     */
    private ArrayList<AlbumFile> files;

    public EncryptTask(Context context, EncryptListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected ArrayList<AlbumFile> doInBackground(EncryptParams... params) {

        ArrayList<AlbumFile> newFiles = new ArrayList<AlbumFile>();

        // Only the first params object is used; any further ones are ignored.
        EncryptTask.EncryptParams ep = params[0];
        files = ep.files;
        for (AlbumFile file : ep.files) {
            String fileName = file.getName();
            Log.d(TAG, "doInBackground loop fileName " + file.getName());
            if (fileName == null) {
                continue;
            }
            // Example: ".trip.jpg" becomes "trip.jpg" under destDir, so the encrypted copy does
            // not start with a dot.
            if (fileName.startsWith(".")) {
                fileName = fileName.substring(1);
            }
            File newFile = new File(ep.destDir, fileName);
            String encryptedFile = FileTypeUtils.toEncryptedPath(newFile.getAbsolutePath());
            Log.d(TAG, "doInBackground loop dest " + encryptedFile);
            if (encryptedFile == null) {
                continue;
            }

            Logger.debug(TAG, "encryptCopy  src=" + file.getPath() + "; dst=" + encryptedFile);

            try {
                // 加密copy
                FileCipher.encryptCopy(file.getPath(), encryptedFile);
            } catch (IOException e) {
                Log.e(TAG, "encryption failed ", e);
                continue;
            }

            // The type is taken from the encrypted path, using the same codes as FileScanner:
            // AlbumFile.TYPE_IMAGE for image, TYPE_VIDEO for anything else.
            if (FileTypeUtils.isImage(encryptedFile)) {
                file.setMediaType(AlbumFile.TYPE_IMAGE);
            } else {
                file.setMediaType(AlbumFile.TYPE_VIDEO);
            }

            // 为true时删除原文件
            if (ep.deleteSource) {
                // The delete and the scan both use file.getPath() while it still holds the source
                // path; the setPath call below replaces it.
                FileUtils.delete(file.getPath());
                Logger.debug(TAG, "delete src file:" + file.getPath());
                // The media scanner drops the removed original from the phone's media index.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            }

            // These updates change the caller's AlbumFile objects too, so any list holding them
            // now sees the encrypted path and name.
            file.setEncrypted(true);
            file.setPath(encryptedFile);
            file.setName(new File(encryptedFile).getName());
            newFiles.add(file);
        }
        return newFiles;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFile> newFiles) {
        // Nothing of a non-empty batch made it into the vault: that is a failure, not a success.
        if (newFiles.isEmpty() && !files.isEmpty()) {
            super.onPostExecute(newFiles);
            listener.onEncryptFailed(files);
            return;
        }
        // A partial batch reaches onEncrypted with only the successes, and an empty input batch
        // reaches it with an empty list.
        onEncrypted(newFiles);
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    /**
     * Calls the base onPostExecute first, then the listener; a subclass can override this to
     * change how successes are delivered.
     */
    protected void onEncrypted(ArrayList<AlbumFile> newFiles) {
        super.onPostExecute(newFiles);
        listener.onEncrypted(newFiles);
    }

    public interface EncryptListener {
        void onEncrypted(ArrayList<AlbumFile> newFiles);

        void onEncryptFailed(ArrayList<AlbumFile> failedFiles);
    }

    /**
     * files and destDir must be set before execute; deleteSource defaults to false. ExportTask
     * takes the same type and never reads deleteSource.
     */
    public static class EncryptParams {
        public ArrayList<AlbumFile> files;
        public boolean deleteSource;
        public File destDir;
    }
}
