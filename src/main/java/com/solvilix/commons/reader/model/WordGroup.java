/*
 * Maps each annotated word of one sentence to the integer offsets where it occurs, and inverts
 * that map into offsetToWord so a word can be found from an offset. buildWordGroup fills the
 * inverse index for each given group, then makes the shared static wordGroupList hold exactly
 * those groups in their given order.
 */
package com.solvilix.commons.reader.model;

import android.util.SparseArray;

import com.solvilix.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WordGroup extends Model {

    public String sentenceId;
    public long articleId;

    public HashMap<String, List<Integer>> annotation;

    public SparseArray<String> offsetToWord; // used when render and get word by offset

    /**
     * Static and shared by every caller; each buildWordGroup call clears it before adding the new
     * groups.
     */
    public static List<WordGroup> wordGroupList = new ArrayList<WordGroup>();

    /**
     * Every group must have a non-null annotation, because its keys are read directly.
     * offsetToWord is never cleared, so a second call adds to the old entries, and an offset
     * listed under two words keeps whichever word the HashMap returns last.
     */
    public static void buildWordGroup(List<WordGroup> wordGroups) {

        wordGroupList.clear();

        for (WordGroup wordGroup : wordGroups) {
            for (String key: wordGroup.annotation.keySet()) {
                for (int offset: wordGroup.annotation.get(key)) {
                    wordGroup.offsetToWord.put(offset, key);
                }
            }
            wordGroupList.add(wordGroup);
        }
    }

    public WordGroup() {
        offsetToWord = new SparseArray<String>();
    }

}
