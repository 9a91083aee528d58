/*
 * Bundles a WordAdded model and a word string, both assigned once in the constructor.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.common.model.WordAdded;

public class WordAddedEvent extends BizBaseModule {

    private WordAdded wordAdded;
    private String word;

    public WordAddedEvent(WordAdded wordAdded, String word) {
        this.wordAdded = wordAdded;
        this.word = word;
    }
}
