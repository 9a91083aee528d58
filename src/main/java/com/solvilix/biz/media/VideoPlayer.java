/*
 * Owns a SimpleExoPlayer for a VideoPlayerView and builds it with adaptive track selection. It
 * picks a streaming or progressive MediaSource from the URI's extension and keeps play state,
 * window and position across a release and re-initialization. Calls go constructor,
 * initializePlayer, then prepare or prepareAtPosition; release tears the player down and a later
 * initializePlayer restores the saved state. The seekable flag, recomputed by onTimelineChanged,
 * decides whether that position is restored and whether prepare keeps or resets position and
 * state.
 */
package com.solvilix.biz.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.solvilix.biz.media.cview.VideoPlayerView;

public class VideoPlayer extends PlayerEventAdapter{

    /**
     * Static, so every VideoPlayer shares one bandwidth estimate, which feeds both adaptive track
     * selection and metered transfers.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private String userAgent;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;

    /**
     * Starts false, so the first initializePlayer does no restoring seek.
     */
    private boolean seekable;
    /**
     * Position saved by release, or C.TIME_UNSET when the window could not be sought.
     */
    private long savedPosition;
    private Uri uri;
    private DataSource.Factory dataSourceFactory;

    private Handler handler;
    private VideoPlayerView playerView;
    private Timeline.Window window;

    private boolean playWhenReady = false;
    private int windowIndex = 0;

    /**
     * Builds only the data source factory; the player is created by initializePlayer. The Handler
     * binds to the calling thread's Looper and is passed to each media source.
     */
    public VideoPlayer(VideoPlayerView playerView, boolean playWhenReady){
        this.playerView = playerView;
        this.playWhenReady = playWhenReady;
        userAgent = Util.getUserAgent(playerView.getContext(), "SolvilixPlayer");
        dataSourceFactory = createDataSourceFactory(true);

        handler = new Handler();
        window = new Timeline.Window();
    }

    /**
     * Passing false gives a factory with no bandwidth meter. createMediaSource uses it for
     * SmoothStreaming and DASH manifest loads, while chunks use the metered dataSourceFactory.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter){
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? VideoPlayer.bandwidthMeter : null;
        return buildDataSourceFactory(bandwidthMeter);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter){
        return new DefaultDataSourceFactory(playerView.getContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * Does nothing if a player already exists. When the last timeline was seekable it returns to
     * the saved window, using the default position if no position was saved.
     */
    public void initializePlayer(){
        if (player == null) {
            AdaptiveVideoTrackSelection.Factory trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(playerView.getContext(), trackSelector, new DefaultLoadControl(), null, 0);
            player.addListener(this);
            playerView.setPlayer(player);
            if(seekable){
                if (savedPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(windowIndex);
                } else {
                    player.seekTo(windowIndex, savedPosition);
                }
            }
            player.setPlayWhenReady(playWhenReady);
        }
    }

    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // An override extension beats the URI, so "mp4" is tried as ".mp4"; otherwise a last path
        // segment such as "master.m3u8" maps to HLS. Anything not recognised as DASH, HLS or
        // SmoothStreaming gets the extractor source.
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension)
                ? "." + overrideExtension : uri.getLastPathSegment());
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource(uri, createDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, null);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource(uri, createDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler, null);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, dataSourceFactory, handler, null);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler, null);
                break;
            default: {
                // Caught by prepare and prepareAtPosition.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Needs initializePlayer to have run. With a seekable timeline, a new URI first moves to the
     * default position of the saved window and player state is kept; otherwise prepare resets
     * position and state. Any exception is caught and this.uri is left unchanged.
     */
    public void prepare(Uri uri){
        try {
            boolean haveStartPosition = true;
            if(!uri.equals(this.uri)&&seekable){
                player.seekToDefaultPosition(windowIndex);
            }
            player.prepare(createMediaSource(uri, null),!seekable, !seekable);
            this.uri = uri;
        } catch (Exception e) {

        }
    }

    public void prepareAtPosition(Uri uri, long position){
        try {
            player.prepare(createMediaSource(uri, null),!seekable, !seekable);
            // Seeks within the current window right after prepare; position is in milliseconds.
            player.seekTo(player.getCurrentWindowIndex(), position);
            this.uri = uri;
        } catch (Exception e) {

        }
    }

    /**
     * Saves playWhenReady, the window index and, for a seekable window only, the position before
     * releasing. Nulling player lets initializePlayer build a new one from that state.
     */
    public void release() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();

            //update position
            savedPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty() && timeline.getWindow(windowIndex, window).isSeekable) {
                savedPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // An empty timeline or a dynamic last window makes seekable false; the empty check runs
        // first, so getWindow never gets index -1.
        seekable = !(timeline.isEmpty()||timeline.getWindow(timeline.getWindowCount()-1,window).isDynamic);
    }
}
