package com.solvilix.reader.model.item;

import com.solvilix.reader.layout.ColoredSpan;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.model.annotation.WordAnnotation;

/**
 * One word of a sentence drawn in its own colour (color) when the question that points at it is
 * selected.
 */
public class WordHighlight extends WordAnnotation {

    public int color;

    public WordHighlight(String word, String source, int offset) {
        super(word, source, offset);
    }

    @Override
    public LayoutItem createLayoutItem() {
        return ColoredSpan.create(this);
    }
}
