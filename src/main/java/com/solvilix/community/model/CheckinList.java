/*
 * Public fields for one check-in list entry: its author, favourite and comment counts, notes,
 * dates and per-activity stats. AppStates and CheckinStates are non-static inner classes.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

public class CheckinList extends Model {

    public class AppStates extends Model {
        /**
         * These two fields use underscores, unlike the camel-case fields elsewhere in this file.
         */
        public int num_today;
        public int used_time;
    }

    public class CheckinStates extends Model {
        public AppStates bdc;
        public AppStates listen;
        public AppStates read;
        public AppStates sentence;
    }

    public Author user;

    public long id;
    public boolean isFavored;
    public int favoriteNum;
    public int commentNum;
    public String info;
    public String note;
    public String shareUrl;
    public String checkinDate;
    public String checkinTime;
    public int numCheckinDays;

    /**
     * Starts as false unless something assigns it.
     */
    public boolean isCheckinMakeup = false;

    /**
     * Groups four AppStates values under the names bdc, listen, read and sentence.
     */
    public CheckinStates stats;
}
