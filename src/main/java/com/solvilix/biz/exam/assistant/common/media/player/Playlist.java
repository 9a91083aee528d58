/*
 * Holds the sources AudioPlayer plays in order, with each one's duration, and tracks which item
 * comes next and where in it to start. The constructor measures and numbers every source and, for
 * a nonzero start position, locates the starting item and offset. next moves to the following item
 * from its start. getProgress records the current position and converts it to a position across
 * the whole list.
 */
package com.solvilix.biz.exam.assistant.common.media.player;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 */

public class Playlist {

    private List<MediaSource> items = new ArrayList<>();

    /**
     * Milliseconds per item, in item order, as returned by MediaSource.getDuration.
     */
    private List<Integer> durations;

    private int totalDuration;

    // 待播放的index
    private int index;

    // 待播放offset
    private int offset;

    public Playlist(List<MediaSource> sources, int sp, int ep) {
        items.addAll(sources);

        durations = new ArrayList<>();
        this.totalDuration = 0;
        for (int i = 0; i < sources.size(); i++) {
            MediaSource source = sources.get(i);
            source.setIndex(i);
            int duration = source.getDuration();
            durations.add(duration);
            totalDuration += duration;
        }

        index = 0;
        offset = 0;
        // An sp of 0 skips locate and starts the first item from its beginning.
        if (sp != 0) {
            Location location = locate(sp, ep, totalDuration, durations);
            index = location.index;
            offset = location.offset;
        }
    }

    public MediaSource getCurrentItem() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void next() {
        index ++;
        offset = 0;
    }

    /**
     * When ep differs from the total, sp is scaled onto the total as a fraction of ep: durations
     * [3000, 5000], sp 30 and ep 100 give p = 2400, so item 0 at offset 2400. A p past the end is
     * clamped to one millisecond before the end of the last item.
     */
    private Location locate(int sp, int ep, int totalDuration, List<Integer> durations) {
        // 计算当前播放的index和offset
        int p = sp;
        if (ep != totalDuration) {
            p = (int) ((float) p / ep * totalDuration);
        }
        int tmp = 0;
        int index = -1;
        for (int i = 0; i < durations.size(); i++) {
            if (tmp + durations.get(i) > p) {
                index = i;
                break;
            } else {
                tmp += durations.get(i);
            }
        }

        if (index == -1) {
            index = durations.size() - 1;
            p = totalDuration - 1;
            tmp = totalDuration- durations.get(durations.size() - 1);
        }
        int _seekTo = p - tmp;

        Location l = new Location();
        l.index = index;
        l.offset = _seekTo;
        return l;
    }


    public int getOffset() {
        return offset;
    }

    /**
     * Stores the argument as the offset, then adds the durations of all earlier items: index 1,
     * durations [3000, 5000] and position 1200 give (4200, 8000). Returns null once the index is
     * past the last item.
     */
    public Pair<Integer, Integer> getProgress(int offset) {
        this.offset = offset;
        Pair<Integer, Integer> res = null;
        try {
            if (index >= items.size()) {
                res = null;
            } else {
                int sp = 0;
                for (int i = 0; i < index; i++) {
                    sp += durations.get(i);
                }
                sp += this.offset;
                res = Pair.create(sp, totalDuration);
            }
        } catch (Exception e) {
        }

        return res;
    }

    private class Location {
        int index;
        int offset;
    }

}
