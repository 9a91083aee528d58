/*
 * Splits the subtitle into bold relative-size word elements, numbered from 0 and appended to the
 * inherited elements collection.
 */
package com.solvilix.reader.model;

import com.solvilix.reader.model.element.RichRelativeSizeTextElement;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 带有格式的字幕
 */
public class RichSubtitle extends OriginSubtitle {

    protected String subtitle;

    public RichSubtitle(String id) {
        super(id);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = StringEscapeUtils.unescapeHtml(subtitle);
        // Each call appends, so setting the subtitle twice keeps the earlier words. A run of
        // spaces gives empty words, and those become elements with no text pieces.
        String[] words = this.subtitle.split(" ");
        int posIndex = 0;
        for (String str : words) {
            RichRelativeSizeTextElement textElement = new RichRelativeSizeTextElement(str, this.id, posIndex, proportion);
            textElement.isBold = true;
            elements.add(textElement);
            posIndex++;
        }
    }

}
