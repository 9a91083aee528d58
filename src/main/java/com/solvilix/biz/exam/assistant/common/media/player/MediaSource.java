/*
 * Describes one audio item for AudioPlayer: its path, its position in a playlist, how the path is
 * read and its length in milliseconds.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaSource {

    private String path;
    private int index;

    /**
     * 识别规则: 1 本地文件path
     *          2 assets目录path
     */
    private int type = 1;


    /**
     * Sources built here are type 1, a local file path.
     */
    public MediaSource(String path) {
        this.path = path;
        index = 0;
        type = 1;
    }

    /**
     * Set by Playlist to the item's position in its list.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    /**
     * Reads the duration in milliseconds from the file's metadata and releases the retriever in
     * finally; a missing file or any failure returns 1.
     */
    public int getDuration() {
        int ret = 1;
        try {
            File file = new File(path);
            if (file.exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    ret = Integer.parseInt(time);
                } finally {
                    retriever.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getType() {
        return type;
    }

}
