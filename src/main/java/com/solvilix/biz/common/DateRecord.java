/*
 * Plain holder of a calendar date together with a count and a time.
 */
package com.solvilix.biz.common;

import java.util.Calendar;

public class DateRecord {

    public Calendar date;
    public int count;
    public long time;

}
