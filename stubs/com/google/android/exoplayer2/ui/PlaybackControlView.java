package com.google.android.exoplayer2.ui;

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the gallery's VideoPlayActivity and AppDataSourceFactory call, playing through
 * android.media.MediaPlayer.
 */
import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * The playback controls: a MediaController that tells its listener when it shows or hides.
 */
public class PlaybackControlView extends MediaController {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener visibilityListener;

    public PlaybackControlView(Context context) {
        super(context);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(View.GONE);
        }
    }
}
