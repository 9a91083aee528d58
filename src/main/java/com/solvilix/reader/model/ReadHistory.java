package com.solvilix.reader.model;

/**
 * Where the reader left an article: time spent reading it (milliseconds) and the page shown last.
 * Stored as JSON by ReadHistoryDao.
 */
public class ReadHistory {

    private long usedTime;
    private int page;

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
