/*
 * Holds one word of a plain text with its source and offset, and splits it into letter and
 * non-letter tokens through TextPart.tokenize. PlainSpan.create turns it into a layout item.
 */
package com.solvilix.reader.model.annotation;

import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.PlainSpan;
import com.solvilix.reader.model.TextToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One word of a plain (tag) text, laid out as a PlainSpan.
 */
public class WordAnnotation extends Annotation {

    public String word;
    public String source;
    public int offset;
    public List<TextToken> tokens = new ArrayList<TextToken>();

    public WordAnnotation(String word, String source, int offset) {
        this.word = word;
        this.source = source;
        this.offset = offset;
        // Tokens are built once here; a null word leaves them empty, because tokenize returns an
        // empty list for null.
        tokens.addAll(TextPart.tokenize(word));
    }

    @Override
    public LayoutItem createLayoutItem() {
        return PlainSpan.create(this);
    }
}
