/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the app calls (biz.media). Playback runs on android.media.MediaPlayer, see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.upstream;

/** The stand-in measures nothing. */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
