package com.solvilix.biz.media.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds subtitles together with their timestamps and looks a subtitle up by playback position.
 */
public class SubtitleTimeline {

    // Timestamps share their indexes with the subtitles below.
    private List<Timestamp> timestamps;
    private List<Subtitle> subtitles;
    // Used to binary search the timestamps.
    private Comparator comparator;

    public Subtitle findSubtitle(long timestamp) {
        Timestamp cmpTimestamp = new Timestamp();
        cmpTimestamp.setEndTime(timestamp);
        cmpTimestamp.setStartTime(timestamp);
        // The probe carries the position as both its start and its end. The timestamps must be
        // sorted in comparator order for the search to work, and a negative result means no match.
        int index = Collections.binarySearch(timestamps, cmpTimestamp, comparator);
        if (index < 0) {
            return null;
        }

        // The index is valid here only because each timestamp sits at the same index as its
        // subtitle.
        return subtitles.get(index);
    }

}
