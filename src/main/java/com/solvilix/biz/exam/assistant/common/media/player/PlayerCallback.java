/*
 * Receives AudioPlayer events: item start, item completion, end of the list, progress ticks and
 * errors.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

public interface PlayerCallback {

    void onItemStart(MediaSource mediaSource);

    void onItemCompleted(MediaSource mediaSource);

    void onAllCompleted();

    void onProgress(Progress progress);

    void onError(Throwable error);


    class Progress {
        // 播放进度
        public int position;

        // 总播放时长
        public int duration;

        /**
         * AudioPlayer fills this with the offset within the current item, taken from
         * Playlist.getOffset.
         */
        public int total;

        public Progress(int position, int duration) {
            this.position = position;
            this.duration = duration;
        }

        public Progress(int position, int duration, int total) {
            this(position, duration);
            this.total = total;
        }

    }

}
