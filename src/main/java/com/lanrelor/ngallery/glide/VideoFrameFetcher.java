/*
 * Glide fetcher that takes one frame from a video file whose media data starts after a
 * FileCipher.HEADER_LENGTH-byte header. It gives MediaMetadataRetriever the file descriptor plus
 * an offset and length, so the retriever never reads the header.
 */
package com.lanrelor.ngallery.glide;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.lanrelor.ngallery.crypto.FileCipher;
import com.seltatra.util.TagUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoFrameFetcher implements DataFetcher<Bitmap> {

    private static final String tag = TagUtils.getTag(VideoFrameFetcher.class);
    private String path;

    public VideoFrameFetcher(String path) {
        this.path = path;
    }

    /**
     * Nothing to clean, because loadData closes the stream and releases the retriever itself.
     */
    @Override
    public void cleanup() {

    }

    /**
     * loadData runs to completion synchronously, so there is nothing to cancel.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataFetcher.DataCallback<? super Bitmap> callback) {
        File file = new File(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The stream is closed and the retriever released once the frame is taken or has failed.
        try (FileInputStream in = new FileInputStream(file)) {
            // the first 32 bytes of the file are skipped
            long offset = FileCipher.HEADER_LENGTH;
            // For a file of size S, the retriever reads S minus HEADER_LENGTH bytes starting at
            // HEADER_LENGTH, which is exactly the data after the header.
            long length = in.getChannel().size() - offset;
            FileDescriptor fd = in.getFD();
            retriever.setDataSource(fd, offset, length);
            // With no time given, the retriever picks a representative frame of its own choosing.
            Bitmap frame = retriever.getFrameAtTime();
            callback.onDataReady(frame);
        } catch (IOException e) {
            // A missing or unreadable file lands here and is reported to Glide through
            // onLoadFailed.
            Log.e(tag, "loadData error ", e);
            callback.onLoadFailed(e);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // Nothing is left to free.
            }
        }
    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
