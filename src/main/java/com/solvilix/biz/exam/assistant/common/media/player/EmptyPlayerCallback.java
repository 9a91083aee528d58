/*
 * PlayerCallback that ignores every event, so a subclass can override only the events it needs.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

public class EmptyPlayerCallback implements PlayerCallback{


    @Override
    public void onItemStart(MediaSource mediaSource) {

    }

    @Override
    public void onItemCompleted(MediaSource mediaSource) {

    }

    @Override
    public void onAllCompleted() {

    }

    @Override
    public void onProgress(Progress progress) {

    }

    @Override
    public void onError(Throwable error) {

    }
}
