package com.solvilix.biz.common.downloader;

/**
 * A DownloadListener2 for callers that only wait for the whole list to be on disk.
 */
public interface DownloadFinishListener extends DownloadListener2 {
}
