/*
 * Serializable progress summary: numFresh, numFamiliar, numMaster and numTotal counts, min and max
 * dates as strings, and three series of string rows.
 */
package com.solvilix.model;

import java.io.Serializable;
import java.util.List;

public class StatsProgress extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    public int numFresh, numFamiliar, numMaster, numTotal;
    public String maxDate,minDate;
    public List<List<String>> numToday;
    public List<List<String>> progress;
    public List<List<String>> numRevieweds;
}
