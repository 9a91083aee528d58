/*
 * Data holder for a check-in record: flags, a day count, a user note and a list of tasks, each
 * task with a nested Meta of counts, used time and a url.
 */
package com.solvilix.model;

import java.util.ArrayList;

public class Checkin extends Model {
    public long id;
    public boolean checked;
    public boolean finished;
    public int numCheckinDays;
    public String userNote;
    public ArrayList<Task> tasks;

    /**
     * Task and Meta are non-static inner classes, so creating one with new needs an enclosing
     * instance.
     */
    public class Task extends Model {
        public boolean finished;
        public boolean dailyInitFinished;
        public String name;
        public String taskNameEn;
        public String taskNameCn;
        public String tip;
        public String msg;
        public String info;
        public int status;
        public String redirectUrl;
        public Meta meta;
        public int isInPlan;

        public class Meta extends Model {
            public int numToday;
            public int numLeft;
            public int usedTime;
            public String url;
        }
    }
}
