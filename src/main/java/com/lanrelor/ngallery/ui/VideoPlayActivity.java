/*
 * Plays one video file with ExoPlayer, taken as an AlbumFile parcelable from the launching intent.
 * onCreate checks that the extra is present and is a video, finishing otherwise, and sets a
 * toolbar titled with the file name stripped of its extensions. The player and its media source
 * are built in onResume after an access check and released in onPause and onDestroy, so each
 * return to the foreground builds a new player. On the first rendered frame the screen orientation
 * is locked to fit the video, and the app bar shows and hides together with the playback controls.
 */
package com.lanrelor.ngallery.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.GalleryLauncher;
import com.lanrelor.ngallery.player.exo.upstream.AppDataSourceFactory;
import com.lanrelor.ngallery.media.FileTypeUtils;
import com.lanrelor.ngallery.util.Logger;
import com.seltatra.util.TagUtils;
import com.lanrelor.ngallery.model.AlbumFile;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity {

    private static final String TAG = TagUtils.getTag(VideoPlayActivity.class);
    //传递过来的播放文件
    public static final String PLAY_ALBUM_FILE = "PLAY_ALBUM_FILE";
    //当前播放的文件
    private AlbumFile albumFile;
    /**
     * Created in initPlayer and set back to null by releasePlayer.
     */
    private SimpleExoPlayer player;
    private AppDataSourceFactory dataSourceFactory;
    private SimpleExoPlayerView playerView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Paired with the player: created in initPlayer, released and cleared in releasePlayer.
     */
    ExtractorMediaSource mediaSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is added before the content view when the gallery config asks for it, keeping
        // the window out of screenshots and off non-secure displays.
        if (GalleryLauncher.getConfig().isSecure()){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_video_play);

        albumFile = getIntent().getParcelableExtra(PLAY_ALBUM_FILE);
        // Calling finish() in onCreate makes the framework go straight to onDestroy without
        // onResume, so initPlayer never runs with a null or non-video albumFile.
        if (albumFile == null || !FileTypeUtils.isVideo(albumFile.getPath())) {
            Logger.error(TAG, (albumFile == null ? null : albumFile.getPath()) + " is not a video");
            finish();
            return;
        }

        //设置标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(extractFileTitle(albumFile.getPath()));
        setSupportActionBar(toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

    }

    /**
     * Returns the last path segment with up to two trailing extensions removed, or the whole path
     * when its last dot is not inside that segment. Example: "/m/clip.final.mp4" gives name
     * "clip.final", whose dot at index 4 leaves "clip"; "/m/.hidden.mp4" keeps ".hidden" because a
     * dot at index 0 is not stripped; "/m.d/video" has its only dot before the last separator, so
     * start 5 is not below end 2 and the full path comes back.
     */
    private String extractFileTitle(String path) {
        int end = path.trim().lastIndexOf('.');
        int start = path.lastIndexOf(File.separator) + 1;
        if (start < end) {
            String name = path.substring(start, end);
            int dot = name.lastIndexOf(".");
            if (dot > 0) {
                return name.substring(0, dot);
            } else {
                return name;
            }
        } else {
            return path;
        }
    }

    /**
     * Releases the player before the media source and nulls each, so the second call from onPause
     * followed by onDestroy does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (mediaSource!=null){
            mediaSource.releaseSource();
            mediaSource=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the player while the activity is in the background; onResume rebuilds everything.
        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalleryLauncher.getVaultHelper().checkAccess(this);
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the home (up) item closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            int orientation = newConfig.orientation;
        }
    }

    /**
     * Builds the chain in order: the bandwidth meter feeds the adaptive track selection factory,
     * which feeds the track selector, and the same meter goes to AppDataSourceFactory, which with
     * the default extractors backs an ExtractorMediaSource for the file path. The player is then
     * attached to the view, prepared, set to start once ready and given both listeners. Any
     * exception is logged and shown as a toast, and whatever fields were already set are left for
     * releasePlayer to clear.
     */
    private void initPlayer() {
        try {
            playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            String userAgent = Util.getUserAgent(this, "aitrip");
            dataSourceFactory = new AppDataSourceFactory(
                    this, userAgent, bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory =
                    new DefaultExtractorsFactory();

            // The file path is parsed directly as a Uri; the two trailing nulls leave out the
            // event handler and event listener.
            mediaSource = new ExtractorMediaSource(
                    Uri.parse(albumFile.getPath()), dataSourceFactory, extractorsFactory,
                    null, null);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            playerView.setPlayer(player);
            //准备播放
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            player.addListener(playerListener);
            player.addVideoListener(videoListener);

            // Shows the app bar whenever the playback controls appear and sets it to GONE when
            // they hide, so the toolbar and the controls toggle together.
            playerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    if (visibility == View.VISIBLE) {
                        Logger.debug(TAG, "controller visible");
                        appBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        Logger.debug(TAG, "controller invisible");
                        appBarLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug(TAG, "load exoplayer exception", e);
            Toast.makeText(this, getString(R.string.video_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only onRenderedFirstFrame acts; size changes are ignored.
     */
    private SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // ignore

        }

        @Override
        public void onRenderedFirstFrame() {
            // Reads the video track format once the first frame is drawn, and a null format leaves
            // the orientation unchanged. Worked case: rotation 90 with 1920x1080 makes "90 % 180
            // == 0" false while "1920 > 1080" is true, so the test fails and portrait is
            // requested; rotation 0 with the same size requests landscape.
            Format format = player.getVideoFormat();
            if (format == null) {
                Logger.debug(TAG, "format is null");
                return;
            }
            Logger.debug(TAG, "rotationDegrees=" + format.rotationDegrees + "; width = " +
                    format.width + ";height = " + format.height);

            // A video wider than tall as shown, after its rotation, locks to landscape, and any
            // other to portrait. The checks avoid requesting the orientation already in force.
            if ((format.rotationDegrees % 180 == 0) == (format.width > format.height)) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };
    /**
     * Every callback only logs the event, except the state 1 branch, which stops the player, and
     * a player error, which also tells the user that the video is unavailable.
     */
    private ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Logger.debug(TAG, "播放: onTimelineChanged 周期总数 " + timeline);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Logger.debug(TAG, "播放: TrackGroupArray  ");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.debug("播放: onLoadingChanged  " + player.getBufferedPosition());
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.debug("onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                case 0:
                    Logger.debug(TAG, "播放状态: 无 STATE_NONE");
                    break;
                case 1:
                    player.stop();
                    Logger.debug(TAG, "播放状态: 停止的 STATE_STOPPED");
                    break;
                case 2:
                    Logger.debug(TAG, "播放状态: 暂停 PAUSED");
                    break;
                case 3:
                    Logger.debug(TAG, "播放状态: 准备 playing");
                    break;
                case 4:
                    Logger.debug(TAG, "播放状态: 快速传递,播放完毕");
                    break;
                case 5:
                    Logger.debug(TAG, "播放状态: 倒回 REWINDING");
                    break;
                case 6:
                    Logger.debug(TAG, "播放状态: 缓存完成 playing");
                    break;
                case 7:
                    Logger.debug(TAG, "播放状态: 错误 STATE_ERROR");
                    break;
                case 8:
                    Logger.debug(TAG, "播放状态: 连接 CONNECTING");
                    break;
                case 9:
                    Logger.debug(TAG, "播放状态: 跳到上一个");
                    break;
                case 10:
                    Logger.debug(TAG, "播放状态: 跳到下一个");
                    break;
                case 11:
                    Logger.debug(TAG, "播放状态: 跳到指定的Item");
                    break;
                default:
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Logger.debug(TAG, "播放: onRepeatModeChanged  ");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.debug(TAG, "播放: onPlayerError  ");
            // Uses the same unavailable-video text as the catch block in initPlayer, so failures
            // while building the player and failures during playback look alike to the user.
            Toast.makeText(VideoPlayActivity.this, getString(R.string.video_unavailable), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPositionDiscontinuity() {
            Logger.debug(TAG, "播放: onPositionDiscontinuity  ");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Logger.debug(TAG, "播放: onPlaybackParametersChanged  ");
        }
    };

}
