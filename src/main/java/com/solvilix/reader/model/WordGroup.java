/*
 * Annotations for one sentence of an article, keyed by string to lists of integers.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordGroup extends Model {

    public long articleId;

    public String sentenceId;

    public Map<String, List<Integer>> annotation;

    /**
     * Starts with an empty map, so annotation is not null after this constructor.
     */
    public WordGroup() {
        this.annotation = new HashMap<String, List<Integer>>();
    }
}
