/*
 * Checked exception that AudioPlayer passes to onError when an item cannot be loaded, keeping the
 * failed source.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

/**
 * 音频播放抛出的异常
 */
public class PlayerException extends Exception {

    private MediaSource source;

    public PlayerException(Throwable cause, MediaSource mediaSource) {
        super(cause);
        this.source = mediaSource;
    }


}
