/*
 * Serializable statistics series in which each list holds rows of strings, with separate daily and
 * accumulative series for encountered words, activated words and finished articles, plus
 * accumulated used time.
 */
package com.solvilix.model;

import java.io.Serializable;
import java.util.List;

public class Stats extends Model implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    public int length;
    public List<List<String>> encountered_words_accumulative;
    public List<List<String>> encountered_words_daily;
    public List<List<String>> activated_words_accumulative;
    public List<List<String>> activated_words_daily;
    public List<List<String>> finished_articles_accumulative;
    public List<List<String>> finished_articles_daily;
    public List<List<String>> used_time_accumulated;
}
