/*
 * Draws on a bare SurfaceView and uses Android's MediaController for its controls, unlike
 * ExoPlayer, whose own control view sits inside this view along with shutter and subtitle layers.
 */
package com.google.android.exoplayer2.ui;

/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the gallery's VideoPlayActivity and AppDataSourceFactory call, playing through
 * android.media.MediaPlayer.
 */
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A surface the player draws on, with controls that a tap shows or hides.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;
    private SurfaceHolder surfaceHolder;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
        controller = new PlaybackControlView(context);
        controller.setAnchorView(this);
        controller.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void pause() {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public int getDuration() {
                return player == null ? 0 : (int) player.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return player == null ? 0 : (int) player.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                if (player != null) {
                    player.seekTo(pos);
                }
            }

            @Override
            public boolean isPlaying() {
                return player != null && player.getPlayWhenReady()
                        && player.getPlaybackState() == SimpleExoPlayer.STATE_READY;
            }

            @Override
            public int getBufferPercentage() {
                long duration = getDuration();
                return duration == 0 ? 0 : (int) (player.getBufferedPosition() * 100 / duration);
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return 0;
            }
        });
    }

    /**
     * Unlike ExoPlayer, a player that is replaced here keeps its hold on the surface and is not
     * detached from it.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null && surfaceHolder != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap toggles the controls whenever a player is set, because ExoPlayer's
        // setUseController switch is absent from this stub.
        if (event.getAction() != MotionEvent.ACTION_DOWN || player == null) {
            return false;
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
