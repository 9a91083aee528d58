/*
 * Reading statistics: a length and six series for encountered words, activated words and finished
 * articles, each daily and accumulative, stored as rows of strings.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.io.Serializable;
import java.util.List;

public class Stats extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    public int length;

    public List<List<String>> encounteredWordsDaily;

    public List<List<String>> encounteredWordsAccumulative;

    public List<List<String>> activatedWordsDaily;

    public List<List<String>> activatedWordsAccumulative;

    public List<List<String>> finishedArticlesDaily;

    public List<List<String>> finishedArticlesAccumulative;

}
