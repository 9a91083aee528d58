package com.solvilix.biz.common.downloader;

/**
 * Told about one item's download (ItemDownloader.download); called on the downloading thread.
 */
public interface DownloadListener {

    void onStart(DownloadItem item, String message);

    void onFinish(DownloadItem item);

    /** The download stopped before the file was complete (unsubscribed or failed). */
    void onCancel();
}
