package com.google.android.exoplayer2.upstream;

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the gallery's VideoPlayActivity and AppDataSourceFactory call, playing through
 * android.media.MediaPlayer.
 */
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Opens the bytes of a media Uri; the player reads them as a range of a file descriptor.
 */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the media and returns its length in bytes. */
    long open(Uri uri) throws IOException;

    FileDescriptor getFileDescriptor();

    /** Where the media starts in the descriptor's file. */
    long getOffset();

    void close() throws IOException;
}
