/*
 * Data holder for one date's tasks: an id, the date string, and four Task entries, each carrying
 * numLeft and numToday counts.
 */
package com.solvilix.api.checkin.model;

import com.solvilix.base.http.Model;

public class TimeMachineTaskList extends Model {

    public static class Task extends Model {
        public int numLeft;
        public int numToday;
    }

    public long id;
    public String timeMachineDate;
    public Task bdc;
    public Task speak;
    public Task listen;
    public Task read;
}
