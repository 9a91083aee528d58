/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the app calls (biz.media). Playback runs on android.media.MediaPlayer, see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.upstream;

/** Where media bytes come from (MediaPlayer reads them itself in the stand-in). */
public interface DataSource {
    interface Factory {
    }
}
