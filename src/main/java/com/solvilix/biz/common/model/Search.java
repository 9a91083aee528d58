/*
 * One word lookup result: content, sense id and count, pronunciations, cn and en definition lists,
 * audio name and addresses, and retention.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class Search extends Model {

    public long id;
    public String content;
    public long senseId;
    public int numSense;
    // -1 表示没有查到
    public long learningId = -1;
    public Pronunciations pronunciations;
    public WordsDefinitions definitions;
    // 音频名字
    public String audioName;
    public AudioAddresses audioAddresses;

    public int retention;

    /**
     * Inner, non-static classes, so each instance needs an enclosing Search.
     */
    public class WordsDefinitions extends Model {
        public List<Definition> cn;
        public List<Definition> en;
    }

    /**
     * One definition text with its part of speech.
     */
    public class Definition extends Model {
        public String defn;
        public String pos;
    }
}
