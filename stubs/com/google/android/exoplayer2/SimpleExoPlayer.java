/*
 * Plays one media file through android.media.MediaPlayer behind the SimpleExoPlayer calls: prepare
 * opens the source's data source and hands its file descriptor to a new MediaPlayer, whose
 * callbacks then set the state and post the events.
 */
package com.google.android.exoplayer2;

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the gallery's VideoPlayActivity and AppDataSourceFactory call, playing through
 * android.media.MediaPlayer.
 */
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.FileDescriptor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One MediaPlayer. States follow ExoPlayer's numbering (1 idle, 2 buffering, 3 ready, 4 ended);
 * every event reaches the listeners through the player's looper, so listeners added right after
 * prepare() miss none.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int rotationDegrees;
    private int bufferedPercent;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // Only an ExtractorMediaSource can be prepared in this stub; any other MediaSource throws
        // ClassCastException here, unlike ExoPlayer, which prepares any MediaSource.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    for (VideoListener l : videoListeners) {
                        l.onRenderedFirstFrame();
                    }
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener l : videoListeners) {
                    l.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        try {
            DataSource data = source.getDataSourceFactory().createDataSource();
            long length = data.open(source.getUri());
            try {
                player.setDataSource(data.getFileDescriptor(), data.getOffset(), length);
                rotationDegrees = readRotation(data.getFileDescriptor(), data.getOffset(), length);
            } finally {
                data.close();
            }
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || state != STATE_READY) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public Format getVideoFormat() {
        if (mediaPlayer == null || state == STATE_IDLE || state == STATE_BUFFERING || mediaPlayer.getVideoWidth() == 0) {
            return null;
        }
        return new Format(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), rotationDegrees);
    }

    public long getDuration() {
        // While idle or buffering this stub returns 0, where ExoPlayer returns C.TIME_UNSET for an
        // unknown duration.
        return mediaPlayer == null || state == STATE_IDLE || state == STATE_BUFFERING ? 0 : mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null || state == STATE_IDLE ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getBufferedPosition() {
        // Derived from MediaPlayer's buffering percent rather than from loaded data: with a 60000
        // ms duration and 50 percent buffered, this gives 30000.
        return getDuration() * bufferedPercent / 100;
    }

    public void seekTo(long positionMs) {
        // A seek while idle or buffering is dropped in this stub, unlike ExoPlayer, which accepts
        // a seek in any state.
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void stop() {
        if (mediaPlayer != null && state != STATE_IDLE) {
            mediaPlayer.stop();
            setState(STATE_IDLE);
        }
    }

    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        videoListeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    private void fail(final String message) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        setState(STATE_IDLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerError(new ExoPlaybackException(message));
                }
            }
        });
    }

    private void setState(final int newState) {
        state = newState;
        final boolean whenReady = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerStateChanged(whenReady, newState);
                }
            }
        });
    }

    private static int readRotation(FileDescriptor fd, long offset, long length) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd, offset, length);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
