package com.solvilix.biz.common.downloader;

/**
 * Told when a whole list of items has been downloaded (ItemDownloader.downloadList); called on
 * the main thread.
 */
public interface ListDownloadListener {

    void onFinish();
}
