/*
 * Glide fetcher that opens a file path as a FileInputStreamWrapper around a FileInputStream and
 * hands that stream to Glide. loadData keeps the stream so that cleanup can close it once Glide
 * has read it.
 */
package com.lanrelor.ngallery.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.lanrelor.ngallery.io.FileInputStreamWrapper;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamFetcher implements DataFetcher<InputStream> {

    private static final String tag = TagUtils.getTag(FileStreamFetcher.class);
    private String path;
    /**
     * Set by loadData and left null when opening fails, which cleanup checks for.
     */
    private InputStream in;

    FileStreamFetcher(String path) {
        this.path = path;
    }

    @Override
    public void cleanup() {
        // Glide is done with the stream handed over by loadData.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
            // Nothing is left to free.
        }
    }

    /**
     * Nothing to cancel, because loadData opens the file and delivers it in one synchronous step.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            in = new FileInputStreamWrapper(new FileInputStream(path));
            callback.onDataReady(in);
        } catch (Exception e) {
            // Any failure to open, such as a missing file, is logged and reported to Glide through
            // onLoadFailed instead of being thrown.
            Logger.log(tag, "loadData exception", e);
            callback.onLoadFailed(e);
        }

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data came from the device rather than from a remote source.
        return DataSource.LOCAL;
    }
}
