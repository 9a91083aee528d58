package com.solvilix.reader.model.item;

import com.solvilix.reader.layout.HighlightSpan;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.TextToken;
import com.solvilix.reader.model.annotation.Annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz slot in a sentence: text is the slot's label, source the sentence id, offset its place
 * in the sentence, blankWidth the width of the blank and tokens the text around it (the blank
 * itself is a ContentError token). label is the text the quiz view shows in it and answerCode the
 * question's answer.
 */
public class HighlightItem extends Annotation {

    public String text;
    public String source;
    public int offset;
    public float blankWidth;
    public List<TextToken> tokens = new ArrayList<TextToken>();
    public String label;
    public String answerCode;

    public HighlightItem() {
    }

    public HighlightItem(String text, String source, int offset) {
        this.text = text;
        this.source = source;
        this.offset = offset;
        tokens.add(new ContentError(text));
    }

    @Override
    public LayoutItem createLayoutItem() {
        return HighlightSpan.create(this);
    }
}
