package com.solvilix.biz.media.bean;

/**
 * The time span of one subtitle, in ms. Spans order by time; a span that overlaps another compares
 * equal to it, so a probe whose start and end are one position finds the span holding it.
 */
public class Timestamp implements Comparable<Timestamp> {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public int compareTo(Timestamp other) {
        if (endTime < other.startTime) {
            return -1;
        }
        if (startTime > other.endTime) {
            return 1;
        }
        return 0;
    }
}
