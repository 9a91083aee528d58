package com.solvilix.reader.model.annotation;

/**
 * A label such as "[B]" put in front of a paragraph, drawn like a heading word at the text size
 * times scale.
 */
public class LabelAnnotation extends HeadingAnnotation {

    public LabelAnnotation(String text, String source, int level, float scale) {
        super(text, source, level, scale);
    }
}
