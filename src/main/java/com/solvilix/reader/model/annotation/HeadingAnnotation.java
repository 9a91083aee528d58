package com.solvilix.reader.model.annotation;

import com.solvilix.reader.layout.HeadingText;
import com.solvilix.reader.layout.LayoutItem;

/**
 * One word of a heading, drawn at the text size times scale.
 */
public class HeadingAnnotation extends TextPart {

    public float scale;
    public boolean bold;
    public boolean subtitle;

    public HeadingAnnotation(String text, String source, int level, float scale) {
        super(text, source, level);
        this.scale = scale;
    }

    @Override
    public LayoutItem createLayoutItem() {
        return HeadingText.fromHeadingSpec(this);
    }
}
