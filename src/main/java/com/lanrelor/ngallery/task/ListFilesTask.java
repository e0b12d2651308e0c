/*
 * Lists a directory in the background, optionally through a FileFilter, and reports the result to
 * callbacks in the params on the main thread. doInBackground keeps the params object for
 * onFilesListed. onFilesListed sends a non-null list to the success callback, and reports a null
 * list to the failure callback when one is set.
 */
package com.lanrelor.ngallery.task;

import android.os.AsyncTask;

import com.lanrelor.ngallery.callback.ResultCallback;
import com.lanrelor.ngallery.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ListFilesTask extends AsyncTask<ListFilesTask.ListFilesParams, Integer, List<File>> {
    /**
     * Written in doInBackground and read in onFilesListed, so it only holds a value once the
     * background step has run.
     */
    private ListFilesParams params;

    @Override
    protected List<File> doInBackground(ListFilesParams... params) {
        // Only the first params object is used; any further ones are ignored.
        ListFilesParams lfp = params[0];
        List<File> files;
        if (lfp.filter != null) {
            files = FileUtils.listFiles(lfp.path, lfp.filter);
        } else {
            files = FileUtils.listFiles(lfp.path);
        }
        this.params = lfp;
        return files; // 返回值是一个对象，然后作为onPostExecute的参数
    }

    @Override
    protected void onPostExecute(List<File> files) {
        onFilesListed(files);
    }

    protected void onFilesListed(List<File> files) {
        super.onPostExecute(files);
        // The success callback is called for every non-null list, so it must be set; with no
        // failure callback, a null listing produces no callback at all. Both calls pass 0 as the
        // first argument.
        if (files != null) {
            params.successCallback.onResult(0, files);
        } else if (params.failureCallback != null) {
            params.failureCallback.onResult(0, false);
        }
    }

    public static class ListFilesParams {
        public String path;
        public ResultCallback<List<File>> successCallback;
        public ResultCallback<Boolean> failureCallback;
        public FileFilter filter;

        public ListFilesParams(String path, FileFilter filter, ResultCallback<List<File>> successCallback, ResultCallback<Boolean> failureCallback) {
            this.path = path;
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            this.filter = filter;
        }

        /**
         * No filter and no failure callback.
         */
        public ListFilesParams(String path, ResultCallback<List<File>> successCallback) {
            this(path, null, successCallback, null);
        }

        public ListFilesParams(String path, FileFilter filter, ResultCallback<List<File>> successCallback) {
            this(path, filter, successCallback, null);
        }
    }
}
