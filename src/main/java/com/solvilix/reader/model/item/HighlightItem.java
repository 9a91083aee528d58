package com.solvilix.reader.model.item;

import com.solvilix.reader.model.TextToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz slot in a sentence: text is the slot's label, source the sentence id, offset its place
 * in the sentence, blankWidth the width of the blank and tokens the text around it (the blank
 * itself is a ContentError token).
 */
public class HighlightItem {

    public String text;
    public String source;
    public int offset;
    public float blankWidth;
    public List<TextToken> tokens = new ArrayList<TextToken>();
}
