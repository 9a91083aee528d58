/*
 * Plays one pronunciation at a time through a single MediaPlayer kept in a static field.
 * playWordList uses the file in the cache's audio folder when it is there, else the given
 * addresses. play prepares each source in turn without blocking, and moves to the next when
 * setting the source fails or the player reports an error. It ends when one source finishes or
 * none is left. The view is selected while its sound plays and is deselected by stop, on
 * completion, or when the sources run out.
 */
package com.solvilix.biz.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.solvilix.biz.common.app.PronounceMode;

import java.io.File;
import java.util.List;

/**
 * Plays a word's pronunciation: from the audio cache when the file is there, else from its
 * addresses, trying each in turn until one plays. The view is selected while it plays.
 */
public class WordAudioPlayer {

    private static final String TAG = "WordAudioPlayer";

    private static MediaPlayer player;

    private static View playingView;

    /**
     * The cached file's name for the accent, e.g. "uk_hello.mp3" for UK; US otherwise.
     */
    public static String buildAudioFileName(String audioName, PronounceMode mode) {
        return (mode == PronounceMode.UK ? "uk_" : "us_") + audioName;
    }

    public static void playWordList(Context context, List<String> addresses, String fileName, View view) {
        File cached = new File(new File(context.getCacheDir(), "audio"), fileName);
        if (cached.isFile()) {
            play(new String[]{cached.getAbsolutePath()}, 0, view);
        } else if (addresses != null && !addresses.isEmpty()) {
            play(addresses.toArray(new String[addresses.size()]), 0, view);
        }
    }

    private static void play(final String[] sources, final int index, final View view) {
        // Releases the earlier player and deselects its view first, so a new word cuts off the one
        // playing and a retry never leaves two players alive.
        stop();
        // With two addresses that both fail, index 2 arrives here and only the view's selection is
        // cleared.
        if (index >= sources.length) {
            if (view != null) view.setSelected(false);
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(sources[index]);
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + sources[index], e);
            play(sources, index + 1, view);
            return;
        }
        if (view != null) view.setSelected(true);
        playingView = view;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                m.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (view != null) view.setSelected(false);
                stop();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                play(sources, index + 1, view);
                return true;
            }
        });
        mp.prepareAsync();
    }

    private static void stop() {
        if (playingView != null) {
            playingView.setSelected(false);
            playingView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
