/*
 * Builds album folders for a path in the background and hands them to FolderLoadListener on the
 * main thread. The first argument is the path. The optional second chooses between one folder for
 * that directory and one folder per subdirectory, both filled through FileScanner. Cancellation
 * reaches the listener through onLoadCancelled instead of onFoldersLoaded.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelor.ngallery.model.AlbumFolder;

import java.io.File;
import java.util.ArrayList;

public class FolderLoadTask extends AsyncTask<String, Void, ArrayList<AlbumFolder>> {

    public static final String TYPE_FOLDER = "1"; // 单个文件夹
    public static final String TYPE_DIRECTORY = "2"; // 文件所在的父目录
    private FolderLoadListener listener;
    private Context context;

    public FolderLoadTask(Context context, FolderLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 参数分别为 主路径 + 分类1
     *
     * @param path :
     * @return ArrayList<AlbumFolder>
     */
    @Override
    protected ArrayList<AlbumFolder> doInBackground(String... path) {


        // Without a second argument the path is treated as a parent directory.
        String option = TYPE_DIRECTORY;
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        File file = new File(path[0]);
        if (path.length > 1) {
            option = path[1];
        }

        // Matching uses endsWith, so an option such as "11" also selects the single folder; an
        // option ending in neither "1" nor "2" returns an empty list.
        if (option.endsWith(TYPE_FOLDER)) {
            AlbumFolder folder = new AlbumFolder();
            folder.setId(file.getAbsolutePath());
            folder.setName(file.getName());
            // Example: ("/sdcard/DCIM", "1") gives one folder named DCIM holding that directory's
            // media files, while ("/sdcard/DCIM") gives one folder per non-hidden subdirectory.
            FileScanner.loadFiles(folder);
            folders.add(folder);
        } else if (option.endsWith(TYPE_DIRECTORY)) {
            FileScanner.collectFolders(folders, path[0]);
        }

        return folders;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        onFoldersLoaded(albumFolders);
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    /**
     * Calls the base onPostExecute, then the listener; a subclass can override this to intercept
     * results.
     */
    protected void onFoldersLoaded(ArrayList<AlbumFolder> datas) {
        super.onPostExecute(datas);
        listener.onFoldersLoaded(datas);
    }

    /**
     * Both cancellation overloads report to the listener through onLoadCancelled, once: the base
     * onCancelled(result) calls onCancelled().
     */
    @Override
    protected void onCancelled(ArrayList<AlbumFolder> datas) {
        onCancelledWithResult(datas);
    }

    /**
     * An override that skips this super call also skips the listener notification.
     */
    protected void onCancelledWithResult(ArrayList<AlbumFolder> datas) {
        super.onCancelled(datas);
    }

    /*
    在调用 cancel(boolean) 方法将AsyncTask取消掉时调用。此方法在 onPostExecute 调用后不会在被调用。
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onLoadCancelled();
    }

    public interface FolderLoadListener {
        void onLoadCancelled();

        void onFoldersLoaded(ArrayList<AlbumFolder> datas);
    }
}
