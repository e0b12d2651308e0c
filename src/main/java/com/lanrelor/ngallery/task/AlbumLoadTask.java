/*
 * Loads album folders off the main thread and hands them to a listener. doInBackground builds an
 * AlbumReader from the context, the three optional value callbacks and the hidden flag, and picks
 * a load by mode. It then marks the files passed as execute's first argument as checked in the
 * first returned folder, and appends those matches to the files list from the constructor.
 * onPostExecute sends the result through onAlbumsLoaded, which a subclass can override, to the
 * listener on the main thread.
 */
package com.lanrelor.ngallery.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrelor.ngallery.callback.ValueCallback;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.model.AlbumFolder;
import com.seltatra.util.TagUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoadTask extends AsyncTask<ArrayList<AlbumFile>, Void, ArrayList<AlbumFolder>> {

    private static final String TAG = TagUtils.getTag(AlbumLoadTask.class);

    private AlbumLoadListener listener;
    private Context context;
    /**
     * Selects the load: 0 loads images, 1 loads videos, and any other value, such as 2 or -1,
     * loads all media.
     */
    private int mode;
    private ValueCallback<Long> sizeCallback;
    private ValueCallback<String> mimeCallback;
    private ValueCallback<Long> dateCallback;
    /**
     * Receives the matched AlbumFile objects; it is only written when execute is given a non-empty
     * checked list.
     */
    private List<AlbumFile> files;
    private boolean includeHidden;

    /**
     * Leaves the file list and all three callbacks null, and excludes hidden files.
     */
    public AlbumLoadTask(Context context, int mode, AlbumLoadListener listener) {
        this(context, mode, listener, null, null, null, null, false);
    }

    public AlbumLoadTask(Context context, int mode, AlbumLoadListener listener, List<AlbumFile> files,
                         ValueCallback<Long> sizeCallback,
                         ValueCallback<String> mimeCallback,
                         ValueCallback<Long> dateCallback, boolean includeHidden) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
        this.files = files;
        this.sizeCallback = sizeCallback;
        this.mimeCallback = mimeCallback;
        this.dateCallback = dateCallback;
        this.includeHidden = includeHidden;
    }

    @SafeVarargs
    @Override
    protected final ArrayList<AlbumFolder> doInBackground(ArrayList<AlbumFile>... params) {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "doInBackground function: " + mode);
        AlbumReader albumReader = new AlbumReader(context, sizeCallback, mimeCallback, dateCallback, includeHidden);
        Log.d(TAG, "doInBackground1 " + (System.currentTimeMillis() - startTime));
        ArrayList<AlbumFolder> folders;
        switch (mode) {
            case 0:
                folders = albumReader.loadImages();
                break;
            case 1:
                folders = albumReader.loadVideos();
                break;
            default:
                folders = albumReader.loadAll();
                break;
        }
        Log.d(TAG, "doInBackground2 " + (System.currentTimeMillis() - startTime));
        // execute must be called with at least one argument, since params[0] is read; a null or
        // empty list skips the marking.
        ArrayList<AlbumFile> checkedFiles = params[0];
        if (checkedFiles != null && checkedFiles.size() > 0) {
            // Matching only looks at the first folder. Each checked entry is compared with equals
            // against every file, so a checked entry that appears twice is appended twice.
            List<AlbumFile> albumFiles = folders.get(0).getAlbumFiles();
            for (AlbumFile checked : checkedFiles) {
                for (int i = 0; i < albumFiles.size(); i++) {
                    AlbumFile albumFile = albumFiles.get(i);
                    if (checked.equals(albumFile)) {
                        albumFile.setChecked(true);
                        files.add(albumFile);
                    }
                }
            }
        }
        return folders;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

  /*
  当后台任务执行完毕并通过 return 语句进行返回时，这个方法就很快会被调用。返回的数据会作为参数传递到此方法中，可以利用
  返回的数据来进行一些 UI 操作，比如说提醒任务执行的结果，以及关闭掉进度条对话框等。
   */

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> folders) {
        onAlbumsLoaded(folders);
    }

    /**
     * Calls the base onPostExecute before notifying the listener.
     */
    protected void onAlbumsLoaded(ArrayList<AlbumFolder> results) {
        super.onPostExecute(results);
        listener.onAlbumsLoaded(results);
    }

    public interface AlbumLoadListener {
        void onAlbumsLoaded(ArrayList<AlbumFolder> datas);
    }
}
