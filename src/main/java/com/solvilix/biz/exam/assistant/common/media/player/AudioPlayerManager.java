/*
 * Keeps one AudioPlayer per tag in a process-wide registry, so every caller asking for the same
 * tag shares that player and its playlist.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayerManager {

    private static volatile AudioPlayerManager instance;

    /**
     * Double-checked lazy creation on the volatile field.
     */
    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    private AudioPlayerManager() {
    }

    private Map<String, AudioPlayer> players = new HashMap<>();

    /**
     * Every caller using the default tag gets this one shared player.
     */
    public AudioPlayer getDefaultPlayer() {
        return getPlayer("default_audio_player");
    }

    /**
     * Creates the player on the first request for a tag and returns that same instance afterwards;
     * the method is synchronized, so HashMap lookups and inserts never overlap.
     */
    public synchronized AudioPlayer getPlayer(String tag) {
        if (!players.containsKey(tag)) {
            synchronized (this) {
                if (!players.containsKey(tag)) {
                    AudioPlayer player = new AudioPlayer(tag);
                    players.put(tag, player);
                }
            }
        }
        return players.get(tag);
    }

}
