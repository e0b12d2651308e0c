/*
 * Moves a list of album files into a destination directory in the background and reports once on
 * the main thread. Each file keeps its name under destDir. When an image moves, its thumbnail
 * file, whose location is computed from the file path, is moved from the old path's location to
 * the new one. The failed flag gathers the outcome across the loop, and onMoved reads it to choose
 * the listener method.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.FileUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.util.ThumbnailHelper;
import com.lanrelor.ngallery.model.AlbumFile;

import java.io.File;
import java.util.List;

public class MoveTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = TagUtils.getTag(MoveTask.class);
    private MoveListener listener;
    private List<AlbumFile> files;
    private File destDir;
    /**
     * Starts false and only ever turns true, so one failed file is enough to report failure.
     */
    private boolean failed;

    public MoveTask(Context context, List<AlbumFile> files, File destDir, MoveListener listener) {
        this.listener = listener;
        this.files = files;
        this.destDir = destDir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return moveFiles(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onMoved(aVoid);
    }

    protected Void moveFiles(Void... params) {
        Logger.debug(TAG, "bet to move file: size=" + files.size());
        for (AlbumFile file : files) {
            // Example: destDir "/sdcard/Vault" and name "a.jpg" give "/sdcard/Vault/a.jpg".
            String destName = this.destDir.getAbsolutePath() + File.separator + file.getName();
            // 移动文件
            boolean moved = FileUtils.move(file.getPath(), destName, new FileUtils.CopyCallback() {
                @Override
                public boolean shouldContinue() {
                    return true;
                }
            });
            // Files that did move stay moved even when a later one fails; nothing is rolled back.
            failed |= !moved;
            Logger.debug(TAG, "move " + file.getPath() + " to " + destName);
            // The thumbnail location is derived from the file path. Moving it keeps it reachable
            // under the new path. A file that stayed keeps its thumbnail.
            if (moved && FileTypeUtils.isImage(file.getName())) {
                // 移动缩略图
                File thumbDir = GalleryLauncher.getConfig().getThumbnailDir();
                // thumbDir comes from the global config, and both thumbnail files are resolved in
                // that same directory.
                File toThumb = ThumbnailHelper.getThumbnailFile(thumbDir, destName);
                File fromThumb = ThumbnailHelper.getThumbnailFile(thumbDir, file.getPath());
                // The result of the thumbnail move is not checked and does not affect failed.
                FileUtils.move(fromThumb, toThumb, new FileUtils.CopyCallback() {
                    @Override
                    public boolean shouldContinue() {
                        return true;
                    }
                });
                Logger.debug(TAG, "move thumbnail " + fromThumb.getAbsolutePath() + " to " + toThumb.getAbsolutePath());

            }
        }

        // A failed move of any file is reported through onMoveFailed after the loop.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Calls the base onPostExecute first, then exactly one of onMoveFailed or onMoved.
     */
    protected void onMoved(Void aVoid) {
        super.onPostExecute(aVoid);
        if (failed) {
            listener.onMoveFailed();
            return;
        }
        listener.onMoved();
    }

    public interface MoveListener {
        void onMoved();

        void onMoveFailed();
    }
}
