/*
 * Collects the Paragraph items of one paragraph under an id and joins them back into text.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 段落对象里面包含了各个的整形的段落信息
 */

public class TextParagraph {

    private String id;

    public TextParagraph(String paragraphId) {
        this.id = paragraphId;
    }

    private List<Paragraph> words = new ArrayList<Paragraph>();

    /**
     * Appends to the same list getWords returns, so both see every added item.
     */
    public void addWord(Paragraph mWord) {
        getWords().add(mWord);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Appends each item's toString in order with no separator; an empty list gives an empty
        // string.
        for (ContentBlock w : getWords()) {
            builder.append(w);
        }
        return builder.toString();
    }

    public List<Paragraph> getWords() {
        return words;
    }

    public String getId() {
        return id;
    }
}
