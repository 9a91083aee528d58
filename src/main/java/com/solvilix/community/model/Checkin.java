/*
 * Public fields for a check-in record: flags, a day count, a share link, a user note and a list of
 * Task entries. Task and Meta are non-static inner classes, so building one directly needs an
 * enclosing instance.
 */
package com.solvilix.community.model;

import com.solvilix.model.Model;

import java.util.List;

public class Checkin extends Model {

    public boolean checked;
    public boolean finished;
    public long id;
    public int numCheckinDays;
    public String shareUrl;
    public List<Task> tasks;
    public String userNote;

    public class Task extends Model {

        public class Meta extends Model {
            public int numLeft;
            public int numToday;
            public String url;
            public int usedTime;
        }

        public int status;

        public boolean dailyInitFinished;

        /**
         * An int, not a boolean like the other flags in Task.
         */
        public int isInPlan;

        public boolean finished;
        /**
         * Holds the per-task counts, used time and url.
         */
        public Meta meta;
        public String info;
        public String msg;

        public String name;
        public String redirectUrl;
        public String tip;
        public String taskNameEn;
        public String taskNameCn;
    }
}
