package com.solvilix.biz.common.downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * One file to fetch: where it goes on disk and the addresses it may be fetched from, tried in
 * order until one answers.
 */
public class DownloadItem {

    private final String path;
    private final List<String> urls;

    public DownloadItem(String path, List<String> urls) {
        this.path = path;
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    public String getPath() {
        return path;
    }

    public List<String> getUrls() {
        return urls;
    }
}
