package com.lanrelor.ngallery.player.exo.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.lanrelor.ngallery.crypto.FileCipher;
import com.lanrelor.ngallery.media.FileTypeUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Gives the player the media of a gallery file: a vault file from behind its header, a plain
 * file whole.
 */
public class AppDataSourceFactory implements DataSource.Factory {

    public AppDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private FileInputStream in;
            private long offset;

            @Override
            public long open(Uri uri) throws IOException {
                // The gallery hands plain paths as Uris; the whole string is the path, so names
                // with '#' or '?' still point at their file.
                String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
                File file = new File(path);
                offset = FileTypeUtils.isPlain(path) ? 0 : FileCipher.HEADER_LENGTH;
                in = new FileInputStream(file);
                return file.length() - offset;
            }

            @Override
            public FileDescriptor getFileDescriptor() {
                try {
                    return in.getFD();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public long getOffset() {
                return offset;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
