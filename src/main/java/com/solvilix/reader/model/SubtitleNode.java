/*
 * Heading whose setText splits the unescaped text into words and stores each as a
 * HeadingAnnotation flagged as subtitle.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.annotation.HeadingAnnotation;

import org.apache.commons.lang.StringEscapeUtils;

public class SubtitleNode extends HeadingNode {

    protected String text;

    public SubtitleNode(String identifier) {
        super(identifier);
    }

    public void setText(String text) {
        this.text = StringEscapeUtils.unescapeHtml(text);
        // The text is not trimmed, so a leading space gives an empty first word. Words take the
        // scale in effect at call time, so setLevel must come first, and repeated calls append.
        String[] words = this.text.split(" ");
        int index = 0;
        for (String word : words) {
            HeadingAnnotation headingAnnotation = new HeadingAnnotation(word, identifier, index, scale);
            headingAnnotation.subtitle = true;
            annotations.add(headingAnnotation);
            index += 1;
        }
    }
}
