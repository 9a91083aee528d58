package com.solvilix.biz.common.downloader;

/**
 * A ListDownloadListener for callers that only wait for the whole list to be on disk.
 */
public interface DownloadFinishListener extends ListDownloadListener {
}
